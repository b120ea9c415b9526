package com.ti.backplane.internal.update;

/**
 * interface for listener of changes in manager refresh interval
 */
public interface IRefreshIntervalChangeListener {

	/**
	 * Carries no value; the listener learns only that the interval changed.
	 */
	public void onChanged();
}
