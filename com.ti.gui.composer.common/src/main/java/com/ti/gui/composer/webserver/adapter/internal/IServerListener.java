package com.ti.gui.composer.webserver.adapter.internal;

/**
 * Calls from a page to the server.
 */
public interface IServerListener
{
	void onValueChanged(String widgetId, String propertyName, Object newValue);

	/**
	 * The result comes back through the client's onOperationCompleted with the same requestId.
	 */
	void executeOperation(String operationName, Object arguments, String requestId);
}
