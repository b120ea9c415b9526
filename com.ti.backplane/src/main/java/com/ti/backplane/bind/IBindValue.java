package com.ti.backplane.bind;

/**
 * In AbstractBindValue, setValue and the change-listener methods must run on the realm thread. The
 * completion fires even when the value is unchanged. getType falls back to a default type while
 * the value is null, and duplicate change listeners are ignored.
 */
public interface IBindValue extends IBind {

	/**
	 * Sets the value of the bind to the specified value
	 * 
	 * @param value
	 *            the new value for the bind
	 * @param completion
	 *            called when done
	 */
	public void setValue(Object value, IFinished completion);

	/**
	 * Gets the current value of the bind
	 * 
	 * @return the current value
	 */
	public Object getValue();

	/**
	 * Gets the type of data the bind stores
	 * 
	 * @return current type of data
	 */
	public Class<?> getType();

	/**
	 * Adds a change listener to be notified if the value of the bind data
	 * changes.
	 * 
	 * @param listener
	 *            the listener to notify on changes
	 */
	public void addChangedListener(IChangedListener listener);

	/**
	 * Removes a change listener registered by addChangeListener
	 * 
	 * @param listener
	 *            the listener to remove
	 */
	public void removeChangedListener(IChangedListener listener);

	/**
	 * @return true if data represented by this bind may be stale (or old) and 
	 * should be refreshed from the source. 
	 */
	public boolean isStale();

	/**
	 * Adds a change listener to be notified if the value of the current
	 * staleStatus bit changes
	 * 
	 * @param listener
	 *            the listener to notify on changes
	 */
	public void addStaleListener(IStaleListener listener);

	/**
	 * Removes a stale status change listener registered by addStaleListener
	 * 
	 * @param listener
	 *            the listener to remove
	 */
	public void removeStaleListener(IStaleListener listener);

	/**
	 * @return true if this bind is read/only and thus cannot be modified by run time clients.
	 */
	public boolean isReadOnly();

}
