package com.ti.gui.composer.webserver.internal;

/**
 * The answer of a resource mapper: the URI to send the client to and, if not null,
 * the application to host for it.
 */
public class ResourceMapInfo
{
	/**
	 * A null uri makes the server serve the request path itself, after hosting app.
	 */
	final String uri;
	final WebAppInfo app;

	public ResourceMapInfo(String uri, WebAppInfo app)
	{
		this.uri = uri;
		this.app = app;
	}
}
