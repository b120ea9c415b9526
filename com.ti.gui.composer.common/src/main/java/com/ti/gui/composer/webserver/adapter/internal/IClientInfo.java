package com.ti.gui.composer.webserver.adapter.internal;

/**
 * What the server knows of a page's client.
 */
public interface IClientInfo
{
	/**
	 * True when the page's client connects from this machine.
	 */
	boolean isLocalAddress();
}
