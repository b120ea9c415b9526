package com.ti.backplane.internal.update;

import com.ti.backplane.internal.BackplanePlugin;
import com.ti.backplane.internal.IDebugFilter;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class is responsible for updating Bind Providers If enabled the updating
 * (for each IUpdateListener) is done at regular intervals on a separate thread.
 * 
 * This class will automatically start and stop the update thread as needed
 * once it is enabled: just add some listeners, or enable some listeners.
 */
public class ContinuousUpdator {
	/**
	 * All listeners in the order they were added, enabled or not; each listener appears at most
	 * once.
	 */
	private ArrayList<IUpdateListener> allListeners = new ArrayList<IUpdateListener>();
	/**
	 * Copy-on-write, so the update thread can take a snapshot while other threads add or remove
	 * listeners.
	 */
	private CopyOnWriteArrayList<IUpdateListener> enabledListeners = new CopyOnWriteArrayList<IUpdateListener>();
	private UpdateManager manager;
	private volatile Thread thread;
	private volatile boolean threadExitRequested;
	private volatile boolean enabled;
	private volatile boolean waitForUpdateToComplete;
	private long lastUpdateStartTime; // for tracking who is taking too long.

	ContinuousUpdator(UpdateManager updateManager) {
		manager = updateManager;
	}

	/**
	 * add a listener
	 * 
	 * @param listener
	 * @param enabled
	 *            if true, it is updated too
	 */
	public void addUpdateListener(IUpdateListener listener, boolean enabled) {
		// A duplicate add is ignored, even when its enabled flag differs from the first add.
		if (allListeners.contains(listener)) {
			return;
		}
		allListeners.add(listener);
		if (enabled) {
			enabledListeners.add(listener);
			startThread();
		}
	}

	/**
	 * remove a listener
	 * 
	 * @param listener
	 */
	public void removeUpdateListener(IUpdateListener listener) {
		allListeners.remove(listener);
		enabledListeners.remove(listener);
		// The thread stops only if the updator is disabled or no enabled listener remains.
		stopThread();
	}

	/**
	 * Start the thread.This method is intentionally private to hide thread from
	 * caller
	 */
	private void startThread() {
		if (thread != null) {
			return;
		}
		if (!enabled) {
			return;
		}

		if (enabledListeners.size() == 0) {
			return;
		}
		// The flags are reset for the new thread. An older thread still sleeping also sees them
		// false, so it is stopped by the identity check in continueLooping instead.
		threadExitRequested = false;
		waitForUpdateToComplete = false;
		thread = new Thread(new Runnable() {
			public void run() {
				try {
					if (BackplanePlugin.DEBUG) {
						BackplanePlugin.debug("refresh thread started",
								IDebugFilter.UPDATE);
					}
					while (continueLooping()) {
						try {
							// The interval is read before every sleep, so a new refresh interval
							// takes effect on the next cycle.
							Thread.sleep(manager.getRefreshInterval());
						} catch (InterruptedException e) {
						}

						// State may have changed during the sleep, so oneIteration checks enabled
						// and the listeners again.
						oneIteration();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (BackplanePlugin.DEBUG) {
						BackplanePlugin.debug("refresh thread ended",
								IDebugFilter.UPDATE);
					}
				}
			}
		}, "Continuous Updator");
		thread.start();
	}

	private void oneIteration() {
		if (!enabled) {
			return;
		}

		if (enabledListeners.size() == 0) {
			return;
		}

		// A round is skipped while the previous one is outstanding. A listener that never calls
		// done blocks all later rounds.
		if (waitForUpdateToComplete) {
			if (BackplanePlugin.DEBUG) {
				// waiting for previous to complete - so we are behind by an
				// iteration. This is NOT always an error - just a good
				// 'trace point' for debugging issues
				long now = System.currentTimeMillis();
				long updateTime = now - lastUpdateStartTime;
				// Restarting the clock limits this trace to at most one line every 3000 ms.
				if (updateTime > 3000) {
					// minimum out time (to prevent mucking up log)
					lastUpdateStartTime = System.currentTimeMillis();
					BackplanePlugin.debug("transaction timeout = " + updateTime,
							IDebugFilter.TRANSACTIONS);

				}

			}
			return;
		}

		triggerUpdate();
	}

	/**
	 * indicate when the thread should die; a thread that was stopped and
	 * replaced by a new one dies too
	 * 
	 * @return TRUE if continue
	 */
	private boolean continueLooping() {
		// The identity check ends a thread that stopThread dropped, even when startThread has
		// already cleared threadExitRequested for its replacement.
		return !threadExitRequested && thread == Thread.currentThread();
	}

	/** stop the thread if no more enabled listeners. */
	void stopThread() {
		if (thread == null) { // if there is not thread - nothing to do
			return;
		}
		if (enabled == true && enabledListeners.size() > 0) {
			return;
		}
		threadExitRequested = true;
		// Clearing the field lets startThread create a new thread at once. The old one exits after
		// its current sleep and iteration.
		thread = null;
	}

	/**
	 * enable this updator - to refer to the INTERNAL enable flag - of continus
	 * updator. it does not effect the UpdateManager
	 * 
	 * @param enabled
	 */
	public void enable(boolean enabled) {
		this.enabled = enabled;

		if (enabled) {
			startThread();
		} else {
			stopThread();
		}

	}

	/**
	 * is this continus updator enabled.
	 * 
	 * @return
	 */

	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * temp performance monitoring vars
	 */

	long startUpdateTime = 0;
	long totalUpdateTime = 0;
	long lastTraceTime = 0;
	long updateCount = 0;
	long updatePerTrace = 100;

	/**
	 * Trigger an update on all enabled listeners.
	 */
	private void triggerUpdate() {
		// the listeners of this update, as other threads may add or remove some meanwhile
		ArrayList<IUpdateListener> listeners = new ArrayList<IUpdateListener>(enabledListeners);
		int listenerCount = listeners.size();
		if (listenerCount == 0) {
			return;
		}
		// some requests were made so we need to wait for them to come back and
		// process before we put another set into system
		waitForUpdateToComplete = true;
		lastUpdateStartTime = System.currentTimeMillis();
		if (BackplanePlugin.DEBUG) {
			BackplanePlugin.debug(
					"refresh start, listeners_count = " + listenerCount,
					IDebugFilter.UPDATE);
			startUpdateTime = System.currentTimeMillis();
		}
		// The count is the snapshot size, so listeners added during the round are not waited for.
		UpdateCompletedCounter updateCompletedCounter = new UpdateCompletedCounter(
				listenerCount, new IUpdateCompletedCallback() {
					public void done() {
						if (BackplanePlugin.DEBUG) {
							BackplanePlugin.debug("refresh completed",
									IDebugFilter.UPDATE);
							updateCount++;
							totalUpdateTime += (System.currentTimeMillis() - startUpdateTime);
							// Traces every 100 completions. For example, 2500 ms of total update
							// time gives an average of 25 ms.
							if ((updateCount % updatePerTrace) == 0) {
								float totalTime = System.currentTimeMillis() - lastTraceTime;
								float totalTimePerUdpate = totalTime
										/ updatePerTrace;
								lastTraceTime = System.currentTimeMillis();
								float totalUpdateTimePerUpdate = ((float) totalUpdateTime / (float) updatePerTrace);
								totalUpdateTime = 0;
								BackplanePlugin
										.debug("refresh " + updateCount
												+ " completed. "
												+ "\tAvarage refresh time = "
												+ totalUpdateTimePerUpdate
												+ "\tTotal time per update = "
												+ totalTimePerUdpate,
												IDebugFilter.UPDATE);
							}

						}
						waitForUpdateToComplete = false;
					}
				});

		for (int i = 0; i < listeners.size(); i++) {
			final int iFinal = i;
			listeners.get(i).update(new IUpdateCompletedCallback() {
				public void done() {
					if (BackplanePlugin.DEBUG) {
						BackplanePlugin.debug("refresh start, listeners ["
								+ iFinal + "] completed", IDebugFilter.UPDATE);
					}
					updateCompletedCounter.dec();
				}

			});
		}
	}

	/**
	 * do single update of all listeners - enabled or disabled
	 */
	public void update() {
		// The callback is null, so this update is not counted and never touches
		// waitForUpdateToComplete.
		for (int i = 0; i < allListeners.size(); i++) {
			allListeners.get(i).update(null);
		}
	}

	public void enableListener(IUpdateListener listener, boolean enable) {
		int index = allListeners.indexOf(listener);
		// Only a listener already added can be enabled; an unknown listener is ignored.
		if (index == -1) { // listener not in list
			return;
		}

		if (enable) {
			if (enabledListeners.contains(listener)) {
				return;
			}
			enabledListeners.add(listener);
			startThread();
		} else {
			if (enabledListeners.contains(listener)) {
				enabledListeners.remove(listener);
				stopThread();
			}
		}

	}

}
