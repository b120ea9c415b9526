package com.ti.backplane.internal.update;

/**
 * interface required by listeners to the update Manager
 */
public interface IUpdateListener {

	/**
	 * The call back callback should be called even if there is no work to do.
	 * 
	 * @param callback
	 *            may be null
	 */
	public void update(IUpdateCompletedCallback callback);

}
