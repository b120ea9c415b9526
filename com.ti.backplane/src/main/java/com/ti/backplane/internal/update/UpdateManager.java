package com.ti.backplane.internal.update;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Holds the refresh interval and the keyed continuous updators that update
 * Bind Providers at regular intervals.
 */
public class UpdateManager {
	/**
	 * Eager singleton, shared by all updators and tests.
	 */
	private static UpdateManager instance = new UpdateManager();

	public static UpdateManager getInstance() {
		return instance;
	}

	/**
	 * Default 100 ms. Each updator thread reads it before every sleep.
	 */
	private long refreshInterval = 100;

	private HashMap<String, ContinuousUpdator> updators = new HashMap<String, ContinuousUpdator>();
	private HashSet<IRefreshIntervalChangeListener> intervalChangeListeners = new HashSet<IRefreshIntervalChangeListener>();

	/**
	 * set refresh interval for content updation
	 * 
	 * @param ms
	 *            in ms
	 */
	public void setRefreshInterval(long ms) {
		// An unchanged value notifies no one.
		if (refreshInterval == ms) {
			return;
		}
		refreshInterval = ms;
		// Listeners run after the field is set, so getRefreshInterval already returns the new
		// value.
		for (IRefreshIntervalChangeListener l : intervalChangeListeners) {
			l.onChanged();
		}
	}

	/**
	 * get current refresh interval value
	 * 
	 * @return refresh interval in ms
	 */
	public long getRefreshInterval() {
		return refreshInterval;
	}

	/**
	 * set enable flag for continuous refresh. Currently has no effect.
	 * 
	 * @param enabled
	 */
	public void setContinuosRefreshEnabled(boolean enabled) {
	}

	/**
	 * get continuous updator controlling supplied keyed items content. they can
	 * later be individually enabled/disabled for updation
	 * 
	 * @param id
	 * @return
	 */
	public ContinuousUpdator getContinuousUpdator(String id) {
		// The same id returns the same updator until it is removed. Removing only drops the map
		// entry and leaves its thread running.
		ContinuousUpdator u = updators.get(id);
		if (u == null) {
			u = new ContinuousUpdator(this);
			updators.put(id, u);
		}
		return u;
	}

	/**
	 * remove the continuous updator once it is no longer needed
	 * 
	 * @param id
	 */
	void removeContinuousUpdator(String id) {
		updators.remove(id);
	}

	/**
	 * add a listener that is called when refresh interval changes
	 * 
	 * @param l
	 */
	public void addRefreshIntervalChangeListener(
			IRefreshIntervalChangeListener l) {
		intervalChangeListeners.add(l);
	}

	/**
	 * remove a listener that is called when refresh interval changes
	 * 
	 * @param l
	 */
	public void removeRefreshIntervalChangeListener(
			IRefreshIntervalChangeListener l) {
		intervalChangeListeners.remove(l);
	}

}
