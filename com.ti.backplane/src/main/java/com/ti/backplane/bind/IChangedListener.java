package com.ti.backplane.bind;

/**
 * An interface implemented by bind clients who want to be
 * notified of unsolicited changes to data published by an
 * IBind object.
 */
public interface IChangedListener
{
	/**
	 * If/When data has changed to a bind; callback method called on the callers
	 * UI thread.  Consumers can call getValue() for the new data of the bind.
	 *
	 * @param completion     callback to call when handling is done
	 */
	public void onValueChanged( IFinished completion );
}
