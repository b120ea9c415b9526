package com.ti.gui.composer.webserver.adapter.internal;

/**
 * Where the web server listens.
 */
public interface IStartupInfo
{
	/**
	 * The port the web server listens on.
	 */
	int getPort();

	/**
	 * @return the first path segment of the hosted applications
	 */
	String getContextName();
}
