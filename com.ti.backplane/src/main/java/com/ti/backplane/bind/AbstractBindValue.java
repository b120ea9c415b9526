package com.ti.backplane.bind;

import com.ti.backplane.internal.BackplanePlugin;
import com.ti.backplane.internal.IDebugFilter;
import com.ti.backplane.internal.StaleBindImpl;
import com.ti.backplane.internal.bind.DefaultRealm;
import com.ti.backplane.internal.bind.FinishedCallback;

import java.util.ArrayList;

/**
 * Base class for the Backplane Bind Model Value. See {@link IBindValue}.
 */
public class AbstractBindValue extends AbstractBind implements IBindValue {

	/**
	 * The first listener goes here. Later ones go into fHhandlers, which is created on first need
	 * with capacity 5.
	 */
	protected IChangedListener fHandler;
	
	protected ArrayList<IChangedListener> fHhandlers;	

	protected Object fCachedValue;

	protected AbstractBindFactory fModel;

	protected Class<?> fDefaultType = Object.class;
	
	// created lazily on first use
	private StaleBindImpl staleBindImpl;
	
	public AbstractBindValue(final AbstractBindFactory model) {
		fModel = model;
	}

	public AbstractBindValue(final AbstractBindFactory model, final Object initialValue) {
		this(model);
		fCachedValue = initialValue;
	}

	public AbstractBindValue(final AbstractBindFactory model, final Object initialValue, final Class<?> defaultType) {
		this(model, initialValue);
		fDefaultType = defaultType;
	}

	public void addChangedListener(final IChangedListener handler) {

		assertOnModelThread();

		// Null handlers and handlers that are already registered are ignored. The list check uses
		// equals, while fHandler is compared by identity.
		if( (handler != null) && (!hasListener(handler)) )
		{
			// The hook runs before the handler is stored, and only when there are no listeners at
			// all.
			if ( (fHandler == null) && ((fHhandlers == null) || (fHhandlers.size() == 0)) )
			{
				onFirstChangeListenerAdded();
			}

			// If fHandler was cleared while list entries remain, the new handler takes this slot,
			// so notification order can differ from registration order.
			if (fHandler == null) {
				fHandler = handler;
			} else	{
				if (fHhandlers == null) {
					fHhandlers = new ArrayList<IChangedListener>(5);
				}

				fHhandlers.add(handler);
			}

			if (BackplanePlugin.DEBUG) {
				String count = new Integer(getChangeListenerCount()).toString();
				String s  = getTraceName() + ".addChangedListener("+count+")";
				BackplanePlugin.debug(s, IDebugFilter.LISTENERS_COUNT);
			}
		}
	}

	public void removeChangedListener(final IChangedListener handler) {

		assertOnModelThread();

		if (handler == null)
			return;

		// Clearing fHandler does not promote a list entry. List removal takes the first entry that
		// is equal to the handler.
		if (fHandler == handler) {
			fHandler = null;
		} else {
			if (fHhandlers != null) {
				fHhandlers.remove(handler);
			}
		}
		
		// If there are no more listeners left, call a callback method
		if (  (fHandler == null) && ((fHhandlers == null) || (fHhandlers.size()==0)) )
		{
			// This runs on any removal that leaves no listeners, including removal of an
			// unregistered handler when none remain.
			onLastChangedListenerRemoved();
		}


		if (BackplanePlugin.DEBUG) {
			String count = new Integer(getChangeListenerCount()).toString();
			String s  = getTraceName() + ".removeChangedListener("+count+")";
			BackplanePlugin.debug(s, IDebugFilter.LISTENERS_COUNT);
		}		
		
	}

	/**
	 * Every listener receives the same completion object. Modifying fHhandlers from inside a
	 * callback throws ConcurrentModificationException.
	 */
	public void notifyChangedListeners(IFinished completion) {
		assertOnModelThread();

		if (fHandler != null) {
			fHandler.onValueChanged(completion);
		}

		if (fHhandlers != null) {
			for (IChangedListener handler : fHhandlers) {
				handler.onValueChanged(completion);
			}
		}
	}

	public void notifyChangedListeners() {
		// setValue uses this form, so the caller's completion is never handed to the listeners.
		notifyChangedListeners(new FinishedCallback());
	}
	
	/**
	 * Called when the first change listener is added; Overridden in children classes 
	 * which may include a listener for reading data from some other forms of data sources. 
	 */
	protected void onFirstChangeListenerAdded() 
	{
	}
	
	/**
	 * Called when the last change listener is removed; Overridden in children classes 
	 * which may include a listener for reading data from some other forms of data sources. 
	 */
	protected void onLastChangedListenerRemoved() 
	{
	}
	
	/**
	 * The comparison is val2.equals(val1). In setValue, val2 is the cached value, so the old
	 * value's equals decides. Two nulls count as equal; null and non-null do not.
	 */
	protected boolean valuesEqual(Object val1, Object val2)
	{
		if (val2 == null)
		{
			if (val1 == null)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return val2.equals(val1);
		}
	}

	/*
	 * Sets the value of the bind.
	 */
	public void setValue(Object newValue, IFinished completion) {

		assertOnModelThread();
		
		// The derived-class hook runs before fCachedValue changes, and the listeners run after it.
		if( !valuesEqual(newValue, fCachedValue))
		{
			// Notify the derived class
			onValueChanged(fCachedValue, newValue);

			// Store the value
			fCachedValue = newValue;

			// Notify the listeners of the new data
			notifyChangedListeners();
		}
		// The completion is called with a null status whether or not the value changed. A null
		// completion is allowed.
		if (completion != null) completion.done(null);
	}

	/**
	 * Returns the current value of the bind.
	 * 
	 * @return the cached value
	 */
	public Object getValue() {
		return fCachedValue;
	}

	public Class<?> getType() {
		// Example: a cached Integer 5 gives Integer.class. A null value gives fDefaultType, which
		// is Object.class unless set by the constructor.
		return fCachedValue != null ? fCachedValue.getClass() : fDefaultType;
	}

	public AbstractBindFactory getModel() {
		return fModel;
	}

	/**
	 * Called before setValue() fires an event. Tracks that value changes.
	 * 
	 * @param oldValue
	 *            value before change
	 * @param newValue
	 *            value after change
	 */
	protected void onValueChanged(Object oldValue, Object newValue) {
		if (BackplanePlugin.DEBUG) {
			BackplanePlugin.debug(getTraceName() + ".value=" + newValue, IDebugFilter.VALUE_CHANGED);
		}
	}

	@Override
	public String toString() {
		return fCachedValue != null ? fCachedValue.toString() : super.toString();
	}
	
	@Override
	public boolean isStale()
	{
		// If no StaleBindImpl has been created yet, the value is not stale.
		return (staleBindImpl!= null && staleBindImpl.isStale());
	}
	
	protected void setStale(boolean stale)
	{
		if (staleBindImpl == null) staleBindImpl = new StaleBindImpl();
		staleBindImpl.setStale(stale);
	}
	
	/**
	 * Called when the first stale listener is added; Overridden in children classes 
	 * which may include external resources used. 
	 */
	protected void onFirstStaleListenerAdded() 
	{
	}

	/**
	 * Called when the last stale listener is removed; Overridden in children classes 
	 * which may include external resources used. 
	 */
	protected void onLastStaleListenerRemoved() 
	{
	}
	
	@Override
	public void addStaleListener(IStaleListener listener) {
		// The helper is created lazily. The hook runs only when addStaleListener returns true.
		if (staleBindImpl == null) staleBindImpl = new StaleBindImpl();
		
		if (staleBindImpl.addStaleListener(listener))
		{
			onFirstStaleListenerAdded();
		}
	}	
	
	@Override
	public void removeStaleListener(IStaleListener listener)
	{
		// Removing also creates the helper, even if no listener was ever added.
		if (staleBindImpl == null) staleBindImpl = new StaleBindImpl();
		
		if (staleBindImpl.removeStaleListener(listener))
		{
			onLastStaleListenerRemoved();
		}
	}	
	
	protected boolean hasStaleListeners()
	{
		return (staleBindImpl != null && staleBindImpl.hasStaleListeners());
	}

	
	/**
	 * Notify all stale change listeners of a stale state change.
	 */
	protected void notifyStaleListeners()
	{
		if (staleBindImpl!= null)
		{
			staleBindImpl.notifyStaleListeners();
		}
	}

	@Override
	public boolean isReadOnly()
	{
		return false;
	}	
	
	/**
	 * Assert that this action is run in your model thread.
	 */
	protected void assertOnModelThread() {
		// setValue and every change-listener method go through this check. The stale-listener
		// methods do not.
		DefaultRealm.assertOnRealmThread();
	}	
	
	private boolean hasListener(IChangedListener listener)
	{
		return (fHandler == listener || (fHhandlers != null && fHhandlers.contains(listener)) );
	}	
	
	private int getChangeListenerCount()
	{
		int count = 0;
		if (fHandler != null) ++count;
		if (fHhandlers != null) count+=fHhandlers.size();
		
		return count;		
	}
	
    /**
     * Every value shares the DefaultRealm instance, whatever its model.
     */
    public IRealm getRealm()
    {
		return DefaultRealm.getInstance();
    }
}
