package com.ti.gui.composer.webserver.internal;

/**
 * A folder served at /&lt;context name&gt;/&lt;context&gt;/.
 */
public class WebAppInfo
{
	final String folder;
	final String context;

	public WebAppInfo(String folder, String context)
	{
		this.folder = folder;
		this.context = context;
	}
}
