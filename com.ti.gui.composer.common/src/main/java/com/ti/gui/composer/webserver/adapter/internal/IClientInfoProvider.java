package com.ti.gui.composer.webserver.adapter.internal;

/**
 * Implemented by client listeners that know their client.
 */
public interface IClientInfoProvider
{
	/**
	 * Describes the client this listener sends calls to.
	 */
	IClientInfo getClientInfo();
}
