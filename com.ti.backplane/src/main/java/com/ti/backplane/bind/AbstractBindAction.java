package com.ti.backplane.bind;

import com.ti.backplane.internal.dataconversion.DataConverter;

import java.util.Map;

/**
 * Base class for binds that run an action (see {@link IBindAction}); the
 * parameters of {@link #run(Object, IFinishedWithResult)} are a map of named values.
 */
public abstract class AbstractBindAction extends AbstractBindValue implements IBindAction {

	public AbstractBindAction(AbstractBindFactory model) {
		super(model);
	}

	/**
	 * Returns the named parameter converted to the type, or null if it is absent.
	 * 
	 * @param parameters
	 *            the map of named parameters passed to run()
	 * @param status
	 *            receives the error of a failed conversion
	 */
	protected Object getParameter(Object parameters, String name, Class<?> type, IStatus[] status) {
		// Anything other than a Map gives null, as does a missing key.
		Object value = (parameters instanceof Map) ? ((Map<?, ?>) parameters).get(name) : null;
		// A null value, or one already of the requested type, is returned without conversion.
		if (value == null || type.isInstance(value))
			return value;
		// A failed conversion is reported through status rather than thrown.
		return new DataConverter().convert(value.getClass(), type, value, null, status);
	}

	/**
	 * Sets an error status with the message.
	 */
	protected void fillStatus(IStatus[] status, String message) {
		// The caller's array needs at least one slot; any earlier entry is replaced.
		status[0] = AbstractStatus.createErrorStatus(message);
	}
}
