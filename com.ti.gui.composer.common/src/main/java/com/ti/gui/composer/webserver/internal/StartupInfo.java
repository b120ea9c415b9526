/*
 * Immutable port and context name given to GuiComposerWebServer.start: the connector listens on
 * the port, and hosted applications sit under /<context name>/.
 */
package com.ti.gui.composer.webserver.internal;

import com.ti.gui.composer.webserver.adapter.internal.IStartupInfo;

public class StartupInfo implements IStartupInfo
{
	private final int port;
	private final String contextName;

	public StartupInfo(int port, String contextName)
	{
		this.port = port;
		this.contextName = contextName;
	}

	public int getPort()
	{
		return port;
	}

	public String getContextName()
	{
		return contextName;
	}
}
