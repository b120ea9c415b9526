package com.ti.binding.program.internal;

import com.ti.backplane.bind.IBindListener;
import com.ti.backplane.bind.IChangedListener;
import com.ti.backplane.bind.IFinished;
import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.update.IUpdateListener;

/**
 * Bind that contains value 'true' if a CPU is associated with the given DebugContext.
 * This is determined by the CPU's name matching the context's name.  If the context 
 * name is changed it is reflected in this value as well.
 */
public class DSContextEnabledBind extends DSBaseValueBind {

	/**
	 * DebugContext bind whose value's name identifies the CPU session.
	 */
	DebugContextBind2 fDebugContextBind;
	
	/**
	 * Event listeners
	 */
	IChangedListener fChangeListenerDC;
	IBindListener fBindListenerDC;
	
	Object fDebugContext;

	DSContextEnabledBind(final ProgramModelBase model, DebugContextBind2 debugContextBind) {
		// Starts false until the updateValue call at the end of the constructor sets the real
		// state.
		super(model, new Boolean(false), Boolean.class);
		setName(debugContextBind.getName() + "." + ProgramModelBase.DEBUG_CONTEXT_ENABLED);
		fDebugContextBind = debugContextBind; 
		fDebugContext = fDebugContextBind.getValue();
		fBindListenerDC = new IBindListener() {
			// Status changes refresh the cached context and the value, with no callback to
			// complete.
			public void onStatusChanged(IStatus status) {
				fDebugContext = fDebugContextBind.getValue();
				updateValue(null);
			}
			};
		fChangeListenerDC = new IChangedListener() {
			public void onValueChanged(IFinished callback) {
				fDebugContext = fDebugContextBind.getValue();
				updateValue(callback);
			}
			};
			
		fDebugContextBind.addBindListener( fBindListenerDC );
		fDebugContextBind.addChangedListener( fChangeListenerDC );
		
		// Computes the initial value once both listeners are attached.
		updateValue(null);
	}
	
	DSDebugContext getDebugContext() {
		return (DSDebugContext)fDebugContext;
	}
	
	IUpdateListener updateListener;
	
	/**
	 * True only when a debug context is set and a session exists with the context's name. A null
	 * bind or null context gives false.
	 */
	void updateValue(IFinished callback) {
		boolean newValue = false;
			
		if( fDebugContextBind!=null ) {
			// Reads the bind directly rather than the cached fDebugContext field.
			DSDebugContext debugContext = (DSDebugContext)fDebugContextBind.getValue();
			if( debugContext!=null ) {
				String taskId = debugContext.getName();
				newValue = DSSessionManager.getInstance().hasSession(taskId);
			}
		}
		setValue( newValue, callback );
	}
}
