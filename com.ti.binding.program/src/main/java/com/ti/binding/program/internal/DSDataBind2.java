/*
 * Represents one program expression as a value bind and reads and writes it through the debug
 * context's requestGet and requestSet. A DebugTargetCache supplies the context and status and
 * receives each completion through onDone. Children from createNewBind chain to this bind as
 * parent, so getExpression builds paths such as a.b or a[3]. The cache is created on the first
 * getValue or setValue. Asynchronous results are handed back to the backplane realm before onDone
 * runs, and reads are skipped after the last change listener is removed.
 */
package com.ti.binding.program.internal;

import com.ti.backplane.bind.AbstractStatus;
import com.ti.backplane.bind.IBind;
import com.ti.backplane.bind.IDisposable;
import com.ti.backplane.bind.IFinished;
import com.ti.backplane.bind.IStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ListIterator;

/**
 * Bind for accessing expressions, and attaching listeners.
 */
public class DSDataBind2
	extends DSBaseValueBindAndBindProvider
	implements IDisposable, IDSDataBind
{
	/**
	 * The Variable string (expression) that this data bind represents
	 */
	String fExpression;
	
	DebugContextBind2 fDebugContextBind;

	/**
	 * Cache that provides getDebugContext()
	 */
	DebugTargetCache fCache;
	
	/**
	 * Optionally set by readValue/writeValue
	 */
	ICancelable fCancelable;
	
	/**
	 * Caching "disabled" state of bind when there are no listeners registered
	 */
	boolean fEnabled;
	
	/**
	 * True if this bind represents an array index into parent
	 */
	boolean isIndex;
	
	/**
	 * Parent bind, or null for top level bind
	 */
	DSDataBind2 fParent;
	
	DSDataBind2(ProgramModelBase model, DebugContextBind2 debugContextBind, String expression, DSDataBind2 parent) {
		super(model);
		fDefaultType = null;
		fEnabled = true;
		fExpression = expression;
		fDebugContextBind = debugContextBind;
		fParent = parent;
		try {
			// Any text that parses as a long, such as "3", marks this bind as an array index, so
			// getExpression writes it in brackets rather than after a dot.
			Long.parseLong(fExpression);
			isIndex = true;
		}
		catch(NumberFormatException e) {
			isIndex = false;
		}
		setName( debugContextBind.getName() + '.' + expression );
	}
	
	/**
	 * Creates and initialises the cache, copies its status, re-enables the bind and forces an
	 * update; getValue and setValue call this only while fCache is still null.
	 */
	void initAfterGetValue() {
		fCache = new DebugTargetCache(getModel(), this, fDebugContextBind, false, true);
		fCache.init();
		setStatus( fCache.getStatus() );
		fEnabled = true;
		fCache.forceUpdate();
	}
	
	protected IBind createNewBind(String uri) {
		return new DSDataBind2(getModel(), fDebugContextBind, uri, this);
	}

	public Object getValue() {
		if (fCache == null)
			initAfterGetValue();
		return super.getValue(); 
	}
	
	public String getExpression() {
		if (fParent == null) {
			return fExpression;
		}
		else if (isIndex) {
			return fParent.getExpression() + "[" + fExpression + "]";
		}
		else {
			return fParent.getExpression() + "." + fExpression;
		}
	}
	
	public void setValue(Object value, IFinished callback) {
		if (fCache == null)
			initAfterGetValue();
		// Integers are widened to Long so they compare equal to the Long values that reads
		// produce.
		if (value instanceof Integer)
			value = new Long(((Integer)value).longValue());
		// Only a real change updates the cached value, notifies listeners and tells the cache
		// through onSetValue; the callback runs either way, with null.
		if (!valuesEqual(value, fCachedValue)) {
			onValueChanged(fCachedValue, value);
			fCachedValue = value;
			notifyChangedListeners();
			fCache.onSetValue();
		}
		if (callback != null)
			callback.done(null);
	}
	
	/**
	 * Compare two values to see if they are equal.
	 * 
	 */	
	protected boolean valuesEqual( Object newValue, Object cachedValue ) {
		
		if( newValue==null ) {
			return true;
		}
		
		if( cachedValue==null ) {
			if( newValue==null ) {
				return true;
			}
			return false;
		}
			
		// Values of different classes never compare equal, so a Long and a Double both holding 1
		// count as a change.
		Class<?> cachedClass = cachedValue.getClass();
		Class<?> newClass = newValue.getClass();
		if( !newClass.equals(cachedClass) ) {
			return false;
		}
		
		if( newValue instanceof Object[]) {
			return Arrays.equals((Object[])newValue, (Object[])cachedValue);
		}
		
		// Lists are compared element by element through collectionsEqual, so nested arrays and
		// lists follow these same rules.
		if (newValue instanceof ArrayList) {
			return collectionsEqual((ArrayList)newValue, (ArrayList)cachedValue);
		}
		
		return newValue.equals(cachedValue);
	}

	private boolean collectionsEqual(ArrayList<?> c1, ArrayList<?> c2) 
	{
		if (!(c1 instanceof ArrayList))
			return false;
		
		if (!(c2 instanceof ArrayList))
			return false;
		
        if (c1==c2)
            return true;
        ListIterator<?> e1 = c1.listIterator();
        ListIterator<?> e2 = c2.listIterator();
        while(e1.hasNext()  &&  e2.hasNext()) {
            Object o1 = e1.next();
            Object o2 = e2.next();
            if (o1 != null) {
                if (o2 == null)
                    return false;
                if (!valuesEqual(o1,o2))
                    return false;
            }
            else if (o2 != null)
                return false;
        }

        // Lists of different lengths are unequal: once the shared prefix matches, either iterator
        // still having elements gives false.
        return !(e1.hasNext() || e2.hasNext());
    }
	
	/**
	 * Skipped entirely while disabled, so neither status nor value changes until a listener is
	 * added again.
	 */
	public void assingAfterReadCompleted(Object newValue) {
		if (!fEnabled)
			return;
		
		setStatus(fCache.getStatus());
		
		if( !valuesEqual(newValue, fCachedValue) ) {
			onValueChanged(fCachedValue, newValue);
			fCachedValue = newValue;
			notifyChangedListeners();
		}
	}
	
	/**
	 * Forward completion of a read or write request to the cache.
	 */
	public void onDone(Object result, IStatus status, boolean write) {
		fCache.onDone(result, status, write);
	}

	protected IDebugContext getDebugContext() {
		return fCache.getDebugContext();
	}

	public void readValue() {
		final IDebugContext debugContext = getDebugContext();
		if (debugContext == null) {
			onDone(fCachedValue, fCache.getStatus(), false);
			return; // write whatever we have
		}
		if (!fEnabled) {
			onDone(fCachedValue, fCache.getStatus(), false);
			return; // avoid reading data when bind is not enabled
		}
		// The handle is kept in fCancelable so cancel can stop the pending request.
		fCancelable = debugContext.requestGet(getExpression(), new IRequestCompletedCallback() {
			public void done(Object retValue, IStatus status) {
				final Object castValue;
				// Any non-null status discards the returned value. Arrays of Long, Double or
				// Object become ArrayLists so valuesEqual compares them element by element, and
				// any other non-null type becomes an error status.
				if (status != null) {
					castValue = null;
				}
				else if( retValue instanceof Double ) {
					castValue = new Double(((Double)retValue).doubleValue());
				}
				else if( retValue instanceof Long ) {
					castValue = new Long(((Long)retValue).longValue());
				}
				else if (retValue instanceof Long[]) {
					ArrayList<Long> a = new ArrayList<Long>();
					for (Long l : (Long[])retValue) {
						a.add(l);
					}
					castValue = a;
				}
				else if (retValue instanceof Double[]) {
					ArrayList<Double> a = new ArrayList<Double>();
					for (Double l : (Double[])retValue) {
						a.add(l);
					}
					castValue = a;
				}
				else if (retValue instanceof String) {
					castValue = retValue;
				}
				else if (retValue instanceof Object[]) {
					ArrayList<Object> a = new ArrayList<Object>();
					for (Object o : (Object[])retValue) {
						a.add(o);
					}
					castValue = a;
				}
				else if( retValue!=null ) {
					status = AbstractStatus.createErrorStatus( "Unsupported data type returned from DS" + retValue.getClass().toString() );
					castValue = null;
				}
				else {
					castValue = null;
				}
				final IStatus finalStatus = status;
				// The context's deferred-update count is raised before scheduling and lowered only
				// after onDone has run in the realm, which ties this result to any update counter
				// the context holds.
				debugContext.deferredUpdateInc();
				getModel().getBackplane().getRealm().asyncExec(new Runnable() {
					public void run() {
						onDone(castValue, finalStatus, false);
						debugContext.deferredUpdateDec();
					}
				});
			}
		});
	}

	public void writeValue() {
		IDebugContext debugContext = getDebugContext();
		if (debugContext == null) {
			// With no context, a write fails at once with an error status and a null result.
			onDone(null, AbstractStatus.createErrorStatus("Null Debug Context."), true); // write error and null value.
			return; // write null value.
		}
		final IDebugContext dc = debugContext;
		fCancelable = debugContext.requestSet(getExpression(), fCachedValue, new IRequestCompletedCallback() {
			public void done(Object retValue, final IStatus status) {
				dc.deferredUpdateInc();
				getModel().getBackplane().getRealm().asyncExec(new Runnable() {
					public void run() {
						onDone(null, status, true);
						dc.deferredUpdateDec();
					}
				});
			}
		});
	}

	public boolean cancel() {
		if (fCancelable == null)
			return true;
		
		// The handle is dropped after one attempt, so a second cancel returns true.
		boolean cancelled = fCancelable.cancel();
		fCancelable = null;
		return cancelled;
	}

	public void dispose() {
		if (ProgramModelPlugin.DEBUG)
			ProgramModelPlugin.debug(getTraceName() + ".dispose()",
				IDebugFilter.LIFECYCLE);
	}

	protected void onFirstChangeListenerAdded() {
		super.onFirstChangeListenerAdded();
		// Reads were skipped while the bind was disabled, so re-enabling it forces a cache update
		// whenever the cache exists.
		fEnabled = true;
		if (fCache != null)
			fCache.forceUpdate();
	}

	protected void onLastChangedListenerRemoved() {
		super.onLastChangedListenerRemoved();
		fEnabled = false;
	}

}
