package com.ti.backplane.bind;

/**
 * Adapter to implement {@link IBindListener} with an empty implementation.
 *
 */
public class StatusListenerAdapter 
	implements IBindListener 
{

	/**
	 * Does nothing. Override it to react to the status passed in.
	 */
	@Override
	public void onStatusChanged(IStatus status)
	{}
	

}
