package com.ti.backplane.internal;

import com.ti.backplane.bind.IStaleListener;

import java.util.ArrayList;

/**
 * Holds a stale flag and its listeners, and calls onStaleChanged on each listener when setStale
 * actually changes the flag.
 */
public class StaleBindImpl {
    private boolean isStale;
    /**
     * This field is null when there are no listeners and holds a single IStaleListener when there
     * is one. It becomes an ArrayList once a second listener is added, and keeps the list form
     * even if it later shrinks to one.
     */
    private Object staleListeners;
    
    public boolean isStale () {
    	return isStale;
    }
    
	/**
	 * Returns true only when this is the first listener, i.e. the field was null.
	 */
	public boolean addStaleListener(IStaleListener listener) {
        if (staleListeners == null) {
        	staleListeners = listener;
        	return true;
        }

        if (staleListeners instanceof IStaleListener) {
        	// we're going to have more then 1 listener
        	IStaleListener firstListener = (IStaleListener)staleListeners;
        	ArrayList<IStaleListener> staleListenersArray = new ArrayList<IStaleListener>(2);
        	staleListenersArray.add(firstListener);
            staleListenersArray.add(listener);
            staleListeners = staleListenersArray;
        } else {
            ((ArrayList<IStaleListener>)staleListeners).add(listener);
        }
	    return false;
	}
	
	/**
	 * Returns true only when the last listener is removed and the field goes back to null; the
	 * single form compares by identity, the list form by equals.
	 */
	public boolean removeStaleListener(IStaleListener listener) {
        if (staleListeners != null) {
            if (staleListeners instanceof IStaleListener) {
                if (listener == (IStaleListener)staleListeners) {
                	staleListeners = null;
                	return true;
                }
            }else {
                ((ArrayList<IStaleListener>)staleListeners).remove(listener);
                if (((ArrayList<IStaleListener>)staleListeners).size() == 0) {
                	staleListeners = null;
                	return true;
                }
            }
        }
        return false;
	}
	
	public void notifyStaleListeners() {
		if (staleListeners != null) {
			if (staleListeners instanceof IStaleListener) {
				((IStaleListener)staleListeners).onStaleChanged();
			} else {
				for (IStaleListener listener : (ArrayList<IStaleListener>)staleListeners) {
				       listener.onStaleChanged();
				}
			}
		}
	}

	public boolean hasStaleListeners() {
		return (staleListeners != null) ? true : false;
	}
	
	public void setStale(boolean stale) {
		// Setting the current value again fires nothing.
		if (isStale != stale) {
			isStale = stale;
			notifyStaleListeners();
		}
	}
}
