package com.ti.gui.composer.webserver.adapter.internal;

import java.util.Map;

/**
 * Calls from the server to a page.
 */
public interface IClientListener
{
	void onValueChanged(String widgetId, String propertyName, Object newValue);

	/**
	 * The attributes travel with the value; for example, setValueWhenEqual makes the page set a
	 * value equal to its current one.
	 */
	void onValueChanged(String widgetId, String propertyName, Object newValue, Map<String, Object> attributes);

	void onOperationCompleted(String requestId, Object result);

	void onStatusChanged(String widgetId, String propertyName, String statusType, String statusMessage);

	/**
	 * @return the local folder of the application named by the path, or null
	 */
	String resolveAppPath(String appPath);

	/**
	 * Asks the page to send back the property's current value.
	 */
	void requestWidgetConnect(String widgetId, String propertyName);
}
