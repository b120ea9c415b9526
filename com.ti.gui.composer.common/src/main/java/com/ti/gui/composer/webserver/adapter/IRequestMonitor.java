package com.ti.gui.composer.webserver.adapter;

/**
 * Receives the outcome of an asynchronous web server request.
 */
public interface IRequestMonitor
{
	/**
	 * Called when the request succeeds; failed carries the error message instead.
	 */
	void done(Object result);

	void failed(String errorMsg);
}
