package com.ti.backplane.internal.update;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Counts outstanding completions and calls the callback once the count
 * reaches zero.
 */
public class UpdateCompletedCounter implements IUpdateCompletedCallback {

	AtomicInteger count;
	AtomicReference<IUpdateCompletedCallback> callback;

	public UpdateCompletedCounter(IUpdateCompletedCallback callback) {
		// A count of one means the first done() call fires the callback.
		this(1, callback);
	}

	public UpdateCompletedCounter(int initialValue,
			IUpdateCompletedCallback callback) {
		count = new AtomicInteger(initialValue);
		this.callback = new AtomicReference<IUpdateCompletedCallback>(callback);
	}

	/**
	 * increment count
	 */
	public void inc() {
		count.incrementAndGet();
	}

	/**
	 * decrement count, and if count is zero call callback.
	 */
	public void dec() {
		int c = count.decrementAndGet();
		if (c == 0) {
			// Clearing the reference makes the callback fire at most once, even if the count comes
			// back to zero.
			IUpdateCompletedCallback temp = callback.getAndSet(null);
			if (temp != null) {
				temp.done();
			}
		}
	}

	/**
	 * has count reached zero
	 * 
	 * @return
	 */
	public boolean hasReachedZero() {
		if (count.get() <= 0) {
			return true;
		}
		return false;
	}

	public void done() {
		dec();
	}
}
