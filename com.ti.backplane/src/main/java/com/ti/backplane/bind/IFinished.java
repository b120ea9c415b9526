package com.ti.backplane.bind;

/**
 * Callback invoked when an operation completes, with its resulting status.
 */
public interface IFinished {
	/**
	 * The shown callers pass null here after a normal completion.
	 */
	public void done(IStatus status);
}
