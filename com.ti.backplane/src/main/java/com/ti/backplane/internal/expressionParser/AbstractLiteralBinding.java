package com.ti.backplane.internal.expressionParser;

import com.ti.backplane.bind.IBindListener;
import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.bind.IChangedListener;
import com.ti.backplane.bind.IFinished;
import com.ti.backplane.bind.IStaleListener;
import com.ti.backplane.bind.IStatus;

/**
 * Base class for literal bindings.
 * This class implements both {@link IUriElement} and {@link IBindValue},
 * so literals can be used directly in an expression.  This is because 
 * literals do not require binding.
 */
abstract class AbstractLiteralBinding<X, T extends IBindValue>
	implements IUriElement<T>, IBindValue
{
	/**
	 * Returns the binding for this operator.
	 * Literals need no binding, so this object itself is returned. 
	 * @param context  Binding context
	 * @return Binding for this operator
	 */
	@SuppressWarnings("unchecked")
	public T bind(IBindingContext context) {
		// The cast is unchecked because T is erased, so a subclass whose T is not a supertype of
		// itself fails only where the caller uses the result as T.
		return (T)this;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// Prints the literal as it appears as an operand in expression text.
		return toOperandText();
	}
	/* (non-Javadoc)
	 * @see com.ti.backplane.bind.IBindValue#addChangedListener(com.ti.backplane.bind.IChangedListener)
	 */
	public void addChangedListener(IChangedListener listener) {
		// This object is immutable
	}
	/* (non-Javadoc)
	 * @see com.ti.backplane.bind.IBindValue#removeChangedListener(com.ti.backplane.bind.IChangedListener)
	 */
	public void removeChangedListener(IChangedListener listener) {
		// This object is immutable
	}
	/* (non-Javadoc)
	 * @see com.ti.backplane.bind.IBindValue#addBindListener(com.ti.backplane.bind.IBindListener)
	 */
	public void addBindListener(IBindListener listener) {
		// This object is immutable
	}
	/* (non-Javadoc)
	 * @see com.ti.backplane.bind.IBindValue#removeBindListener(com.ti.backplane.bind.IBindListener)
	 */
	public void removeBindListener(IBindListener listener) {
		// This object is immutable
	}
	/* (non-Javadoc)
	 * @see com.ti.backplane.bind.IBindValue#getValue()
	 */
	public Object getValue() {
		return this.literalValue;
	}
	/* (non-Javadoc)
	 * @see com.ti.backplane.bind.IBindValue#setValue(java.lang.Object, com.ti.backplane.bind.IFinished)
	 */
	public void setValue(Object value, IFinished callback) {
		// The value is discarded, but the callback is still completed so callers waiting on the
		// write are not left hanging; callback must be non-null.
		callback.done(null);
	}
	/* (non-Javadoc)
	 * @see com.ti.backplane.bind.IBindValue#getType()
	 */
	public Class<?> getType() {
		// literalValue must be non-null here, or getClass throws NullPointerException.
		return this.literalValue.getClass();
	}
	/* (non-Javadoc)
	 * @see com.ti.backplane.bind.IBindValue#getStatus()
	 */
	public IStatus getStatus() {
		return null;
	}
	/* (non-Javadoc)
	 * @see com.ti.backplane.bind.IBindValue#setStatus(com.ti.backplane.bind.IStatus)
	 */
	public void setStatus(IStatus status) {
	}
	/* (non-Javadoc)
	 * @see com.ti.backplane.bind.IBindValue#isStale()
	 */
	public boolean isStale() {
		// A literal never changes, so it is never stale and stale listeners are not kept.
		return false;
	}
	/* (non-Javadoc)
	 * @see com.ti.backplane.bind.IBindValue#addStaleListener(com.ti.backplane.bind.IStaleListener)
	 */
	public void addStaleListener(IStaleListener listener) {
	}
	/* (non-Javadoc)
	 * @see com.ti.backplane.bind.IBindValue#removeStaleListener(com.ti.backplane.bind.IStaleListener)
	 */
	public void removeStaleListener(IStaleListener listener) {
	}
	/* (non-Javadoc)
	 * @see com.ti.backplane.bind.IBindValue#isReadOnly()
	 */
	public boolean isReadOnly() {
		// Always read-only, matching setValue, which never stores anything.
		return true;
	}
	/**
	 * Sets the name used to reference this binding
	 * @param name  Binding name
	 */
	public void setName(String name) {
		this.fName = name;
	}
	/* (non-Javadoc)
	 * @see com.ti.backplane.bind.IBindValue#getName()
	 */
	public String getName() {
		return this.fName;
	}

	/** Binding name */
	String fName;
	/** Literal value */
	protected X literalValue;
}
