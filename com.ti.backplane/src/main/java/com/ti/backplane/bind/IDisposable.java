package com.ti.backplane.bind;

/**
 * AbstractBindFactory.dispose calls this on each cached bind that implements it.
 */
public interface IDisposable
{
	/* Dispose of resources */
	public void dispose();
}
