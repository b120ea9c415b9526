/*
 * Exposes what the session manager's getActive returns as a String bind named
 * ACTIVE_DEBUG_CONTEXT_NAME; setValue turns an empty string into null before storing it.
 */
package com.ti.binding.program.internal;

import com.ti.backplane.bind.IFinished;

/**
 * Local bind for class ProgramModelBase
 */
public class DSActiveContextNameBind extends DSBaseValueBind {

	DSActiveContextNameBind(ProgramModelBase model) {
		super(model, model.getSessionManager().getActive(), String.class);
	}
	
	public String getName() {
		return ProgramModelBase.ACTIVE_DEBUG_CONTEXT_NAME;
	}
	
	public void setValue(Object value, IFinished callback) {
		if( value instanceof String && ((String)value).length()==0 ) {
			value = null;
		}
		super.setValue(value, callback);
	}
}
