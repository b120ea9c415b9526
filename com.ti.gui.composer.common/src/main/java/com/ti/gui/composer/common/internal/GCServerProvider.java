/*
 * Implements the web-server provider interface by passing each call to the GCServerInfo singleton;
 * common page URIs come from the WebContent singleton instead. Results of the server calls come
 * back through the supplied IRequestMonitor.
 */
package com.ti.gui.composer.common.internal;

import com.ti.gui.composer.webserver.adapter.IRequestMonitor;
import com.ti.gui.composer.webserver.adapter.IResourceMapperServlet;
import com.ti.gui.composer.webserver.adapter.IWebserverProvider;

public class GCServerProvider implements IWebserverProvider
{

	public void addResourceMapper(IResourceMapperServlet resourceMapper, IRequestMonitor requestMonitor)
	{
		GCServerInfo.getInstance().addResourceMapper(resourceMapper, requestMonitor);
	}

	public void addResourceFolder(String folder, String context, boolean autoIncrement, IRequestMonitor requestMonitor)
	{
		GCServerInfo.getInstance().addFolder(folder, context, autoIncrement, requestMonitor);
	}

	public void startAppServer(IRequestMonitor requestMonitor)
	{
		GCServerInfo.getInstance().startAppServer(requestMonitor);
	}

	public String getCommonPagesURI(String type, Object message)
	{
		return WebContent.getInstance().getCommonPagesURI(type, message);
	}


}
