/*
 * Handle to one app served by the app server; it holds the app's WebAppInfo and URI, and dispose
 * asks GCServerInfo to remove that app.
 */
package com.ti.gui.composer.common.internal;

import com.ti.gui.composer.webserver.adapter.IHandle;
import com.ti.gui.composer.webserver.internal.WebAppInfo;

public class GCAppStartupReturnInfo implements IHandle
{
	private WebAppInfo webAppInfo;
	private String uri;
	
	GCAppStartupReturnInfo( WebAppInfo webAppInfo, String uri)
	{
		this.webAppInfo = webAppInfo;
		this.uri = uri;
	}

	public WebAppInfo getWebAppInfo() 
	{ 
		return webAppInfo;
	}
	
	public String getURI()
	{
		return uri;
	}
	
	public void dispose()
	{
		GCServerInfo.getInstance().removeFolder(this);
	}
}
