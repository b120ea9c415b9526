package com.ti.backplane.internal.expressionParser;

import com.ti.backplane.bind.AbstractBindValue;
import com.ti.backplane.bind.AbstractStatus;
import com.ti.backplane.bind.IBind;
import com.ti.backplane.bind.IBindListener;
import com.ti.backplane.bind.IBindProvider;
import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.bind.IChangedListener;
import com.ti.backplane.bind.IDisposable;
import com.ti.backplane.bind.IFinished;
import com.ti.backplane.bind.IStaleListener;
import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.bind.ErrorStatus;
import com.ti.backplane.internal.dataconversion.DataConverter;
import com.ti.backplane.internal.datatypes.ITypeSafeLookup;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base class for lookup operators.
 * <p>The left operand is bound at bind time.  Subclasses supply the key
 * that is looked up, either through a binding provided by the left operand
 * ({@link IBindProvider}) or directly in the left operand's value
 * (a map, collection, array or type safe lookup).</p>
 */
abstract class AbstractLookupOperator implements IUriValue
{	
	/**
	 * Exception type signalling that an element is read-only.
	 */
	protected static class ElementIsReadOnly extends Exception {
		private static final long serialVersionUID = 1L;
	}
	
	/**
	 * Placeholder used to indicate that the left operator value
	 * is not being cached.
	 */
	protected static class NotCached {
		/** Default instance */
		protected static NotCached value = new NotCached();
		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		public @Override String toString() {
			return "not cached";
		}		
	}
	
	/**
	 * Binding for lookup operators.
	 * <p>The key is looked up either through a binding provided by the
	 * left operand, or directly in the value of the left operand.  While
	 * change listeners are attached, the value of the left operand is
	 * cached.</p>
	 */
	protected static abstract class Binding 
		extends AbstractBindValue
		implements IBindValue, IChangedListener, IDisposable, IBindListener, IStaleListener
	{				
		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ti.backplane.bind.AbstractBindValue#onFirstChangeListenerAdded()
		 */
		protected @Override void onFirstChangeListenerAdded() {
			// cachedLeftValue has three states, compared by identity: NotCached while there are no
			// change listeners, so every lookup reads the left operand again; Uninitialized once
			// listeners exist, so the value is read on next use; otherwise the value last read.
			super.onFirstChangeListenerAdded();
			if (this.leftOperand != null) {
				this.leftOperand.addChangedListener(this);
				
				// Force the left value to be read again on next use
				this.cachedLeftValue = Uninitialized.value;
			}
		}
	
		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ti.backplane.bind.AbstractBindValue#onLastChangedListenerRemoved()
		 */
		protected @Override void onLastChangedListenerRemoved() {
			// Lookups go back to reading the left operand every time. The lookup binding is
			// released with all three of its listeners and is resolved again on next use.
			super.onLastChangedListenerRemoved();
			if (this.leftOperand != null) {
				this.leftOperand.removeChangedListener(this);
				this.cachedLeftValue = NotCached.value;
			}
			if (this.lookupBinding != null) {
				this.lookupBinding.removeChangedListener (this.lookupBindingListener);
				this.lookupBinding.removeBindListener(this);
				this.lookupBinding.removeStaleListener(this);
				this.lookupBinding = null;
			}
		}
		/* (non-Javadoc)
		 * @see com.ti.backplane.bind.IBindValue#addBindListener(com.ti.backplane.bind.IBindListener)
		 */
		public @Override void addBindListener (IBindListener listener) {
			// This binding, not the caller's listener, is registered on the left operand, so bind
			// events pass through this binding.
			super.addBindListener(listener);
			if (this.leftOperand != null) {
				this.leftOperand.addBindListener (this);
			}
		}		
		
		/* (non-Javadoc)
		 * @see com.ti.backplane.bind.IBindValue#removeBindListener(com.ti.backplane.bind.IBindListener)
		 */
		public @Override void removeBindListener (IBindListener listener) {
			super.removeBindListener(listener);
			if (this.leftOperand != null) {
				this.leftOperand.removeBindListener (this);
			}
		}
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ti.backplane.bind.AbstractBindValue#onLastBindListenerRemoved()
		 */
		protected @Override void onLastBindListenerRemoved() {
			super.onLastBindListenerRemoved();
			if (this.lookupBinding != null) {
				this.lookupBinding.removeBindListener (this);
			} 
		}
	
		/**
		 * Called when the first bind listener is added.  
		 * Registers this binding as bind listener of the lookup binding.
		 */
		protected @Override void onFirstBindListenerAdded() {
			// Mirrors onLastBindListenerRemoved. A lookup binding found later registers this
			// binding itself in getLookupBinding.
			super.onFirstBindListenerAdded();
			if (this.lookupBinding != null) {
				this.lookupBinding.addBindListener (this);
			} 
		}
		/* (non-Javadoc)
		 * @see com.ti.backplane.bind.IDisposable#dispose()
		 */
		public void dispose() {
			// Only the left operand is disposed here; the lookup binding is not.
			if ((this.leftOperand != null) && (this.leftOperand instanceof IDisposable)) {
				((IDisposable)this.leftOperand).dispose();
			}
		}
		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ti.backplane.bind.AbstractBindValue#onStatusChanged(com.ti.backplane.bind.IStatus)
		 */
		public @Override void onStatusChanged(IStatus status) {
			// Any status change recomputes the status by the precedence used in updateStatus.
			updateStatus ();
		}
		
		/**
		 * Forwards value changes of the lookup binding
		 * to the changed listeners of this binding.
		 */
		private class LookupBindingChangeListener implements IChangedListener {
			/* (non-Javadoc)
			 * @see com.ti.backplane.bind.IChangedListener#onValueChanged(com.ti.backplane.bind.IFinished)
			 */
			public void onValueChanged(IFinished callback) {
				notifyChangedListeners(callback);			
			}
		}
		
		/**
		 * Derived classes must override this method and return
		 * the lookup binding. The result may be <tt>null</tt>
		 * if the left operand does not provide a binding from
		 * which to get a value.  There is no key for this type
		 * of operator.
		 * @param status  Error status used if can't get binding
		 * @return Binding (may be <tt>null</tt>)
		 */
		abstract protected IBindValue getLookupBinding (IStatus[] status);
		
		/**
		 * Returns the lookup binding for the given key.
		 * The result may be <tt>null</tt> if the left operand
		 * does not provide a binding for the key.  The key is
		 * converted to a string to look up the binding.
		 * @param key  Referenced item key
		 * @param status  Operation status in case no lookup binding
		 * @return Binding (may be <tt>null</tt>)
		 */
		protected IBindValue getLookupBinding (Object key, IStatus []status)
		{
			// Once found, the lookup binding is reused for any key until onValueChanged or the
			// removal of the last change listener drops it.
			if (this.lookupBinding == null) {
				IBindValue left = this.leftOperand;
								
				// For chained lookups, the provider is the inner lookup's binding rather than its
				// left operand.
				if (this.leftOperand instanceof Binding) {
					left = ((Binding)this.leftOperand).getLookupBinding (status);
				}
			
				// Only an IBindProvider yields a binding. Otherwise null is returned with no
				// status, and callers look in the left value directly.
				if (left instanceof IBindProvider) {
					if (key == null) {
						status[0] = AbstractStatus.createErrorStatus("The index value is null.");
					} else {
						// Provider bindings are named by strings, so the key is converted to
						// String first; if conversion fails, its status is left set and no binding
						// is made.
						key = this.lookupKeyConverter.convert(key.getClass(), String.class, key, null, status);						
						if (status[0] == null) {
							IBind result =
								((IBindProvider) left).getBinding((String)key);
							
							// Only IBindValue results are kept; any other IBind counts as not
							// found.
							if ((result != null) && (result instanceof IBindValue)) {
								this.lookupBinding = (IBindValue) result;
								if (this.lookupBindingListener == null) {
									this.lookupBindingListener = new LookupBindingChangeListener();
								}
								this.lookupBinding.addBindListener (this);
								this.lookupBinding.addChangedListener(this.lookupBindingListener);
								// Stale listeners are forwarded only while this binding has its
								// own, matching onFirstStaleListenerAdded.
								if (hasStaleListeners()) {
									this.lookupBinding.addStaleListener(this);
								}
							} else if (this instanceof DotOperator.Binding) {
								status[0] = 
									AbstractStatus.createErrorStatus ("Dot operator failed because the element named '" +
										(String) key +
										"' was not found");
							} else {
								status[0] = 
									AbstractStatus.createErrorStatus ("The index '" +
											(String) key +
											"' cannot be found.");
							}						
						}
					}
				}
			}
			return this.lookupBinding;
		}
	
		/**
		 * leftOperand stays null until bind assigns it.
		 */
		protected Binding (){
			super(null);
		}
		
		/**
		 * Constructor
		 * @param lValue  Left value of operator
		 */
		public Binding(IBindValue lValue) {
			super(null);
			this.leftOperand = lValue;
		}
	
		/**
		 * Updates the status of this binding.
		 * The local status takes precedence; otherwise the status
		 * of the lookup binding, or else of the left operand, is used.
		 */
		private void updateStatus ()
		{
			IStatus newStatus = null;
			
			// The local status from the last getValue or setValue wins, then the lookup binding's
			// status, then the left operand's.
			newStatus = this.localStatus;
			if (newStatus == null) {
				if (lookupBinding != null) {
					newStatus = lookupBinding.getStatus();
				} else if (this.leftOperand != null) {
					newStatus = this.leftOperand.getStatus();
				} 
			}
			setStatus(newStatus);
		}
		
		/**
		 * Called when the value of the left operand changes.
		 * Drops the lookup binding, or notifies the changed listeners
		 * if the left value changed or a notification is forced.
		 * @param callOnStatusChanged  Notify listeners even if the left value is unchanged
		 * @param callback  Callback when operation complete
		 */
		public void onValueChanged(boolean callOnStatusChanged, IFinished callback) {
			// The keyless getLookupBinding is supplied by the subclass. If a lookup binding exists
			// afterwards, it is dropped so the next access resolves it against the new left value,
			// and listeners are always notified.
			IStatus []status = new IStatus[1];
			
			getLookupBinding (status);
			if (this.lookupBinding != null) {
				this.lookupBinding.removeChangedListener(this.lookupBindingListener);			
				this.lookupBinding.removeBindListener (this);
				this.lookupBinding.removeStaleListener(this);
				this.lookupBinding = null;
				this.cachedLeftValue = Uninitialized.value;
				notifyChangedListeners(callback);				
			} else {
				
				Object leftValue = (this.leftOperand == null)
					? null
					: this.leftOperand.getValue ();
				
				// This is an identity comparison, so an equal but distinct object counts as a
				// change.
				if (leftValue != this.cachedLeftValue) {
					this.cachedLeftValue = leftValue;
					callOnStatusChanged = true;
				}
				if (callOnStatusChanged) {
					notifyChangedListeners (callback);
				} else {
					// The value is unchanged and no notification is forced, so the callback
					// completes without notifying.
					callback.done(null);
				}
			}
		}
		
		/**
		 * Returns the value found at the key in the left operand
		 * @param key  Referenced item key
		 * @return Referenced value
		 */
		protected Object getValue (Object key)
		{
			IStatus []status = new IStatus[1];		
			Object result = null;
	
			getLookupBinding(key, status);
			if (this.lookupBinding != null) {
				result = this.lookupBinding.getValue();
			} else if (status[0] == null) {
					// Look directly in the left value; reached only when no binding was found and
					// no error was set.
					Object cachedValue = null;
					if (this.leftOperand != null) {
						if (this.cachedLeftValue == Uninitialized.value) {
							this.cachedLeftValue =
								(this.leftOperand == null)
									? null
									: this.leftOperand.getValue();
						}
						// NotCached means there are no listeners to invalidate a cached value, so
						// the left operand is read again.
						cachedValue = (this.cachedLeftValue == NotCached.value)
							? this.leftOperand.getValue()
							: this.cachedLeftValue;
					}
					// A null left value yields null with no error.
					if (cachedValue == null) {
						result = null;
					} else if (key == null) {
						status[0] = AbstractStatus.createErrorStatus("The index value is null.");
					} else {
						if (cachedValue instanceof ITypeSafeLookup) {
							// The key is converted to the lookup's own key type, e.g. Integer for
							// TypeSafeArray.
							key = this.lookupKeyConverter.convert(key.getClass(), ((ITypeSafeLookup)cachedValue).getKeyType(), key, null, status);
							if (status[0] == null) {
								result = ((ITypeSafeLookup)cachedValue).getValue(key);
							}
						} else if (cachedValue instanceof Map) {
							result = ((Map<?, ?>)cachedValue).get (key);
							// A key mapped to null is reported the same way as a missing key.
							if (result == null) {
								status[0] = AbstractStatus.createErrorStatus("The index '" + 
										key.toString() +
										"' was not found.");
							}
						} else {
							// Lists, other collections, Object arrays and any other value take an
							// integer index.
							key = this.lookupKeyConverter.convert(key.getClass(), Integer.class, key, null, status);
							if (status[0] != null) {
								status[0] = AbstractStatus.createErrorStatus("The index is not valid: " + status[0].getMessage()); 
							} else {
								int index = ((Number)key).intValue();
								// A value that is neither a Collection nor an Object[] counts as
								// one element, so index 0 returns the value itself and any other
								// index is out of bounds.
								int length =
									(cachedValue instanceof Collection<?>) ? ((Collection<?>)cachedValue).size ()
											: ((cachedValue instanceof Object []) ? ((Object[])cachedValue).length
													: 1);
								if ((index < 0) || (index >= length)) {
									status[0] = new ErrorStatus("The index " + 
											index +
											" is out of bounds.  It must be between 0 and " + length);
								} else if (cachedValue instanceof List<?>) {
									result = ((List<?>)cachedValue).get(index);
								} else if (cachedValue instanceof Collection<?>) {
									// Other collections are walked in iterator order; index 2
									// skips two elements and returns the third.
									Iterator<?> iter = ((Collection<?>)cachedValue).iterator();									
	
									// Skip to the element at the index
									while (index-- > 0) {
										iter.next();
									}
									result = iter.next();
								} else if (cachedValue instanceof Object[]) {
									result = ((Object[])cachedValue)[index];							
								} else {
									result = cachedValue;
								}
							}
						}
					}
			}
			
			// The local status is replaced on every lookup, so a successful read clears an earlier
			// error.
			this.localStatus = status[0];	
			updateStatus ();
			return result;
		}
	
		/**
		 * Sets the value referenced by a Lookup Operator.
		 * @param key  Lookup key
		 * @param value  Value to set
		 * @param callback  Callback when operation complete
		 */
		protected void setValue (Object key, Object value, IFinished callback)
		{
			IStatus []status = new IStatus[1];
						
			getLookupBinding (key, status);
			if (this.lookupBinding != null) {
				// The lookup binding completes the callback; nulling it here prevents a second
				// completion below.
				this.lookupBinding.setValue(value, callback);
				callback = null; // completed by the lookup binding
			} else if (status[0] == null){
	
				Object cachedValue = null;
				if (this.leftOperand != null) {
					if (this.cachedLeftValue == Uninitialized.value) {
						this.cachedLeftValue =
							(this.leftOperand == null)
								? null
								: this.leftOperand.getValue();
					}
					cachedValue = (this.cachedLeftValue == NotCached.value)
						? this.leftOperand.getValue()
						: this.cachedLeftValue;
				}
				
				if (cachedValue == null) {
					// Nothing to set
				} else if (key == null) {
					status[0] = AbstractStatus.createErrorStatus("The index value is null.");
				} else if (cachedValue instanceof ITypeSafeLookup) {
					key = this.lookupKeyConverter.convert(key.getClass(), ((ITypeSafeLookup)cachedValue).getKeyType(), key, null, status);
					if (status[0] == null) {
						// Class.isInstance returns false for null, so a null value is refused as a
						// type mismatch.
						if (((ITypeSafeLookup)cachedValue).getValueType().isInstance(value)) {
							((ITypeSafeLookup)cachedValue).setValue(key,value);
						} else {
							status[0] = new ErrorStatus("Cannot set the array element value because the types do not match");
						}
					}
				} else 	if ((cachedValue instanceof Collection<?>) || (cachedValue instanceof Map<?,?>)) {
					// Elements of collections and maps are never written, even by index.
					status[0] = new ErrorStatus("Elements in Collections and Maps are read-only and cannot be changed.");
				} else {				
					key = this.lookupKeyConverter.convert(key.getClass(), Integer.class, key, null, status);
					if (status[0] == null) {
						int index = ((Number)key).intValue();
						int length =
							(cachedValue instanceof Object []) ? ((Object[])cachedValue).length
									: 1;
						// Array elements are replaced in place. For a single value, index 0 writes
						// the left operand itself, which then completes the callback.
						if ((index < 0) || (index >= length)) {
							status[0] = new ErrorStatus("The index " + 
									index +
									" is out of bounds.  It must be between 0 and " + length);
						} else if (cachedValue instanceof Object[]) {
							((Object[])cachedValue)[index] = value;
						} else {
							this.leftOperand.setValue(value, callback);
							callback = null; // completed by the left operand
						}					
					}
				}
			}
			
			this.localStatus = status[0];			
			updateStatus ();
			
			// Reached when the write was not delegated; the callback completes with the resulting
			// status, including when a null left value meant nothing was written.
			if (callback != null) {
				callback.done(getStatus ());
			}
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		public @Override String toString ()
		{
			return this.leftOperand.toString();
		}
		
		/** Left operand of operator, has a Uri, therefore is bound */
		private IBindValue	leftOperand;
		
		/** Value of left operand */
		private Object cachedLeftValue = NotCached.value;
		
		/** Binding for operation resulting in value to left operator.
		 * This is <tt>null</tt> if the left operator doesn't have a value that is uri accessible. */
		private IBindValue lookupBinding;
						
		private LookupBindingChangeListener lookupBindingListener;
		
		/** Converter for lookup key */
		private DataConverter lookupKeyConverter = new DataConverter();
				
		/** Reflects the local status (not from the binding) */
		private IStatus localStatus = null;
		/**
		 * With a lookup binding, its staleness counts; after a lookup error the result is never
		 * stale.
		 */
		protected boolean isStale(Object key) {
			IStatus []status = new IStatus[1];
			
			getLookupBinding(key,status);
			if (this.lookupBinding != null) {
				return this.lookupBinding.isStale();
			} 
			if ((status[0] == null) && (this.leftOperand != null)) {
				return this.leftOperand.isStale();
			}
			return false;
		}
		/**
		 * After a lookup error, or with no left operand, the element is read-only.
		 */
		protected boolean isReadOnly(Object key) {
			IStatus []status = new IStatus[1];
			
			getLookupBinding(key,status);
			if (this.lookupBinding != null) {
				return this.lookupBinding.isReadOnly();
			} 
			if ((status[0] == null) && (this.leftOperand != null)) {
				return this.leftOperand.isReadOnly();
			}
			return true;
		}		
		/**
		 * The lookup binding may still be null here; getLookupBinding adds this stale listener
		 * when it finds one later.
		 */
		protected @Override void onFirstStaleListenerAdded()
		{
			super.onFirstStaleListenerAdded();
			if (this.leftOperand != null) {
				this.leftOperand.addStaleListener(this);
			}
			if (this.lookupBinding != null) {
				this.lookupBinding.addStaleListener(this);
			}
		}
		protected @Override void onLastStaleListenerRemoved()
		{
			super.onLastStaleListenerRemoved();
			if (this.leftOperand != null) {
				this.leftOperand.removeStaleListener(this);
			}
			if (this.lookupBinding != null) {
				this.lookupBinding.removeStaleListener(this);
			}
		}
		public @Override void onStaleChanged()
		{
			notifyStaleListeners();
		}					
	}  // end of AbstractLookupOperator.Binding
	
	/**
	 * Protected factory method for the binding of this operator.
	 * @return New binding
	 */
	protected abstract Binding createBinding();
	
	/**
	 * Constructor
	 * @param lvalue  Left operand
	 */
	protected AbstractLookupOperator(IUriValue lvalue)
	{
		this.leftOperand = lvalue;
	}
	
	/* (non-Javadoc)
	 * @see com.ti.backplane.internal.expressionParser.IUriElement#bind(com.ti.backplane.internal.expressionParser.IBindingContext)
	 */
	public IBindValue bind (IBindingContext context)
	{
		Binding result = createBinding();
		// createBinding returns a binding without a left operand; it is set here.
		result.leftOperand = this.leftOperand.bind(context);		
		return result;
	}
	
	/* (non-Javadoc)
	 * @see com.ti.backplane.internal.expressionParser.IUriElement#toOperandText()
	 */
	public String toOperandText (){
		// Only the left operand's text is produced here.
		StringBuilder result = new StringBuilder ();
		result.append(this.leftOperand.toOperandText());
		return result.toString();
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString (){
		return "value:" + toOperandText(); 
	}
	/**
	 * Left value of operator.
	 */
	private IUriValue leftOperand;

}
