package com.ti.backplane.bind;

import com.ti.backplane.internal.BackplanePlugin;
import com.ti.backplane.internal.IDebugFilter;

import java.util.HashSet;

/**
 * The base class for all binds.
 */
public abstract class AbstractBind implements IBind {

	/**
	 * The name of the bind
	 */
	private String fName;

	/**
	 * The list of callbacks that have registered to be notified if the binds
	 * state changes
	 */
	private HashSet<IBindListener> fBindListeners = new HashSet<IBindListener>();

	/**
	 * The current status of the bind
	 */
	private IStatus fStatus;

	/**
	 * Register a callback to be notified if the status changes
	 * 
	 * @param bindListener
	 *            The listener to register
	 */
	public void addBindListener(IBindListener bindListener) {
		// The hook runs before the listener is stored, and only while the set is empty. Adding a
		// listener that is already registered does not call it again.
		if (fBindListeners.size() == 0) {
			onFirstBindListenerAdded();
		}

		// The listeners are kept in a HashSet, so a listener that is added twice is notified once.
		fBindListeners.add(bindListener);
	}

	/**
	 * Remove the specified callback to be notified if the status changes
	 * 
	 * @param bindListener
	 *            The listener to remove
	 */
	public void removeBindListener(IBindListener bindListener) {
		fBindListeners.remove(bindListener);

		// This is checked after the removal, so the hook runs on every removal that leaves the set
		// empty. That includes removing an unregistered listener from a set that is already empty.
		if (fBindListeners.size() == 0) {
			onLastBindListenerRemoved();
		}
	}

	/**
	 * Notify all the callbacks that are registered with status changed event
	 * 
	 * @param status
	 *            The new status to pass to the listeners
	 */
	protected void notifyStatusChanged(IStatus status) {

		// Walk through all the listeners, notifying them of the status change
		for (IBindListener curBindListener : fBindListeners) {
			// HashSet iteration order is unspecified. Adding or removing bind listeners from
			// inside this callback throws ConcurrentModificationException.
			curBindListener.onStatusChanged(status);
		}
	}

	/**
	 * Gets the current status of the bind
	 * 
	 * @return the current status
	 */
	public IStatus getStatus() {
		return fStatus;
	}

	/**
	 * Sets the status of the bind and notifies the listeners if it changed
	 */
	public void setStatus(IStatus status) {
		// if old and new status are null there is no need to notify anyone..
		if ((status == null) && (fStatus == null) )
			return;

		// The new status's equals decides whether the change is suppressed. A null new status that
		// replaces a non-null one still notifies.
		if ((status != null) && (status.equals(fStatus)))
			return;

		// This hook runs before fStatus is overwritten, so getStatus() still returns the old
		// status inside it.
		onStatusChanged(fStatus, status);

		// Store the new status
		fStatus = status;

		// Get the status and notify all the listeners
		notifyStatusChanged(fStatus);
	}

	/**
	 * Called before a status change is fired. Tracks that status changes.
	 * 
	 * @param oldStatus
	 *            value before change
	 * @param newStatus
	 *            value after change
	 */
	protected void onStatusChanged(IStatus oldStatus, IStatus newStatus) {

		if (BackplanePlugin.DEBUG) {
			BackplanePlugin.debug(getTraceName() + ".status=" + newStatus,
					IDebugFilter.STATUS_CHANGED);
		}
	}

	/**
	 * Called when the first bind listener is added; Overridden in children classes 
	 * which may include external resources used. 
	 */
	protected void onFirstBindListenerAdded() 
	{
	}

	/**
	 * Called when the last bind listener is removed; Overridden in children classes 
	 * which may include external resources used. 
	 */
	protected void onLastBindListenerRemoved() 
	{
	}
	
	/**
	 * Returns trace-friendly name of the bind.
	 *
	 * @return name which includes class of the bind and the property it binds to.
	 */
	protected String getTraceName() {
		String className = getClass().toString();
		// Example: "class a.b.Foo" becomes "Foo", so the trace name is "Foo[name]".
		className = className.substring(className.lastIndexOf('.') + 1);

		return className + "[" + getName() + "]";
	}

	public String getName() {
		return fName;
	}

	public void setName(String name) {
		fName = name;
	}

}
