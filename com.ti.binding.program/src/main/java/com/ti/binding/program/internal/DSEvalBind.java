/*
 * Holds a Boolean that is true while the debug context bind has a value. It hands out DSDataBind2
 * children, one per expression, that share the same context bind.
 */
package com.ti.binding.program.internal;

import com.ti.backplane.bind.IBind;
import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.bind.IFinished;
import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.bind.AbstractBindDependent;

/**
 * Bind for accessing expressions, and attaching listeners.
 */
public class DSEvalBind
	extends DSBaseValueBindAndBindProvider
{
	DebugContextBind2 debugContextBind;
	
	/**
	 * Listens to the debug context bind and updates this value when it changes.
	 */
	AbstractBindDependent fParentBinds;
	
	public DSEvalBind(ProgramModelBase model, DebugContextBind2 debugContextBind) {
		super(model);
		this.debugContextBind = debugContextBind;
		
		// The dependent recomputes the Boolean on each change of the context value and completes
		// the callback; status changes are ignored.
		fParentBinds = new AbstractBindDependent(new IBindValue[] { debugContextBind }) {
			public void onValueChanged(int index, IFinished callback) {
				onDebugContextChanged();
				if (callback != null)
					callback.done(null);
			}

			public void onStatusChanged(int index, IStatus status) {
				// Do nothing.
			}

		};
		
		// Sets the initial value from the current context.
		onDebugContextChanged();
	}
	
	protected IBind createNewBind(String uri) {
		return new DSDataBind2(getModel(), debugContextBind, uri, null);
	}

	void onDebugContextChanged() {
		Object b = debugContextBind.getValue();
		setValue(new Boolean(b != null), null);
	}
}
