package com.ti.backplane.internal.update;

/**
 * callback invoked when an update has completed
 */
public interface IUpdateCompletedCallback {
	/**
	 * called when there is nothing more to be done
	 */
	public void done();
}
