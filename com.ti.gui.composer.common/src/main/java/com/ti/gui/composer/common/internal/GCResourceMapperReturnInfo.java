/*
 * Wraps a resource-mapper servlet registered with the web server. getResourceMapInfo passes a URI
 * to the servlet with this object as folder factory. If the servlet calls createResourceFolder
 * during the mapping, the recorded handle supplies the WebAppInfo of the returned ResourceMapInfo.
 */
package com.ti.gui.composer.common.internal;

import com.ti.gui.composer.webserver.adapter.IHandle;
import com.ti.gui.composer.webserver.adapter.IResourceFolderFactory;
import com.ti.gui.composer.webserver.adapter.IResourceMapperServlet;
import com.ti.gui.composer.webserver.internal.IResourceMapper;
import com.ti.gui.composer.webserver.internal.ResourceMapInfo;
import com.ti.gui.composer.webserver.internal.WebAppInfo;

public class GCResourceMapperReturnInfo implements IHandle, IResourceMapper, IResourceFolderFactory
{
	private IResourceMapperServlet resourceMapper;
	private GCAppStartupReturnInfo result;

	public GCResourceMapperReturnInfo(IResourceMapperServlet resourceMapper)
	{
		this.resourceMapper = resourceMapper;
	}
	
	public void dispose()
	{
		GCServerInfo.getInstance().removeResourceMapper(this);
	}
	
	public String getURI()
	{
		int port = GCServerInfo.getInstance().getPort();
		return "http://127.0.0.1:" + port + "/gc/"; //$NON-NLS-1$  //$NON-NLS-2$
	}

	/**
	 * Synchronized because result is shared state set during the servlet call; it returns null
	 * only when there is neither a mapped URI nor a folder.
	 */
	public synchronized ResourceMapInfo getResourceMapInfo(String uri)
	{
		result = null;
		uri = resourceMapper.mapResource(uri, this);
		if (uri == null && result == null)
			return null;
		return new ResourceMapInfo(uri, result==null ? null : result.getWebAppInfo());
	}

	public IHandle createResourceFolder(String folderOrFile, String context)
	{
		result = new GCAppStartupReturnInfo(
				new WebAppInfo(folderOrFile, context), getURI() + context);
		return result;
	}
}
