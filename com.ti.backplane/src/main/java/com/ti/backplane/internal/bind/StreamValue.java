package com.ti.backplane.internal.bind;

import com.ti.backplane.bind.IFinished;

import java.util.ArrayList;

/**
 * This is a simple implementation of IStreamValue
 */
public class StreamValue implements IStreamValue {

	ArrayList<IStreamListener> listeners = new ArrayList<IStreamListener>();
	
	/**
	 * Add a stream listener to receive records as they are available.
	 * @param listener The IStreamListener to add.
	 */
	public void addStreamListener(IStreamListener listener) {
		// Duplicates are detected with equals, so one listener is never called twice per record.
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	/**
	 * Remove a stream listener from receiving records.
	 * @param listener The IStreamListener to remove.
	 */
	public void removeStreamListener(IStreamListener listener) {
		if (listeners.contains(listener)) listeners.remove(listener);
	}

	
	public void addRecord(Object record, IFinished callback) {
		// Listeners are called synchronously in the order added. Adding or removing a listener
		// from inside the callback makes the ArrayList iterator throw
		// ConcurrentModificationException.
		for (IStreamListener l : listeners) l.onRecordAdded(record, callback);			
	}

}
