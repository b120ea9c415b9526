package com.ti.gui.composer.webserver.internal;

/**
 * A library plug-in folder, served like an application under its plug-in id.
 */
public class WebLibInfo
{
	final String pluginId;
	final String folder;

	public WebLibInfo(String pluginId, String folder)
	{
		this.pluginId = pluginId;
		this.folder = folder;
	}
}
