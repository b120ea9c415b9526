/*
 * Process-wide registry of named values with per-name listeners, reached through the static
 * getInstance singleton. Every public method synchronizes on the instance, and setValue calls
 * listeners on the caller's thread while still holding that lock.
 */
package com.ti.backplane.internal;

import java.util.HashMap;
import java.util.HashSet;

// this class handles shared values transfer between different tools.
// e.g. view wants to display log buffer content. 
// it should be notified when new buffer is requested.
// can be used also for uartlog
public class SharedBindValues {
	public interface ISharedBindListener {
		public void onValueChanged(Object newValue);
	}
	
	static SharedBindValues sInstance = new SharedBindValues();
	
	HashMap<String, HashSet<ISharedBindListener>> fListeners;
	HashMap<String, Object> values;

	public static SharedBindValues getInstance() {
		return sInstance;
	}
	
	public SharedBindValues() {
		fListeners = new HashMap<String, HashSet<ISharedBindListener>>();
		values = new HashMap<String, Object>();
	}

	/**
	 * Listeners are kept in a set, so adding the same listener twice registers it once.
	 */
	public synchronized void addListener(String name, ISharedBindListener listener) {
		HashSet<ISharedBindListener> listenersSet = fListeners.get(name);
		if (listenersSet == null) {
			listenersSet = new HashSet<ISharedBindListener>();
			fListeners.put(name, listenersSet);
		}
		listenersSet.add(listener);
	}
	
	public synchronized void removeListener(String name, ISharedBindListener listener) {
		HashSet<ISharedBindListener> listenersSet = fListeners.get(name);
		if (listenersSet == null) {
			return;
		}
		listenersSet.remove(listener);
		// Empty sets are dropped, so fListeners only holds names that have listeners.
		if (listenersSet.size() == 0) {
			fListeners.remove(name);
		}
	}
	
	public synchronized void setValue(String name, Object newValue) {
		boolean valueChanged = true;
		boolean hasKey = values.containsKey(name);
		if (!hasKey) {
			valueChanged = true;
		} else {
			Object oldValue = values.get(name);
			// A first write always counts as a change, even of null; later writes fire only when
			// the value differs by equals, so writing back an unchanged value notifies no one.
			valueChanged = !equalObjects(oldValue, newValue);
		}
		
		if (valueChanged) {
			values.put(name, newValue);
			HashSet<ISharedBindListener> listenersSet = fListeners.get(name);
			if (listenersSet != null) {
				for (ISharedBindListener l : listenersSet) {
					l.onValueChanged(newValue);
				}
			}
		}
	}
	
	public synchronized Object getValue(String name) {
		boolean hasKey = values.containsKey(name);
		// Returns null both for an unknown name and for a stored null.
		return hasKey ? values.get(name) : null;
	}
	
    static boolean equalObjects(Object first, Object second) {
        if (first == null)
            if (second == null)
                return true;
            else
                return false;

        return first.equals(second);
    }
}
