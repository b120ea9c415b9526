package com.ti.gui.composer.webserver.adapter;

/**
 * Handle to content hosted by the web server.
 */
public interface IHandle
{
	/**
	 * The URI under which the web server serves the content.
	 */
	String getURI();

	void dispose();
}
