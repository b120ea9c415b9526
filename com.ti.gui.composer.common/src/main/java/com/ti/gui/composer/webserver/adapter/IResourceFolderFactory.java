package com.ti.gui.composer.webserver.adapter;

/**
 * Lets a resource mapper host a folder or file under a context of the web server.
 */
public interface IResourceFolderFactory
{
	/**
	 * Hosts the folder or file under the context; the returned handle disposes it.
	 */
	IHandle createResourceFolder(String folderOrFile, String context);
}
