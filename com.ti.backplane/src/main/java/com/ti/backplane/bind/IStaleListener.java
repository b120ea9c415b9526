package com.ti.backplane.bind;

/**
 * An interface implemented by bind clients who want to be
 * notified of changes to stale status of {@link IBindValue}
 */
public interface IStaleListener
{

	/**
	 * If the stale status has changed; callback method called on the callers
	 * UI thread.  
	 */
	public void onStaleChanged();
}
