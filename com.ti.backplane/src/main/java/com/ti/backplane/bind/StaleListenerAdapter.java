package com.ti.backplane.bind;

/**
 * Adapter to implement {@link IStaleListener} with an empty implementation.
 *
 */
public class StaleListenerAdapter 
	implements IStaleListener 
{

	/**
	 * Does nothing. Override it to react, then query isStale() on the bind.
	 */
	@Override
	public void onStaleChanged()
	{}

}
