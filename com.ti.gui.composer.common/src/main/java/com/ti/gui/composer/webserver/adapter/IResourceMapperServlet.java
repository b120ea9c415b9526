package com.ti.gui.composer.webserver.adapter;

/**
 * Maps a requested URI the web server does not host to another URI.
 */
public interface IResourceMapperServlet
{
	/**
	 * @return the URI to send the client to, or null
	 */
	String mapResource(String uri, IResourceFolderFactory factory);
}
