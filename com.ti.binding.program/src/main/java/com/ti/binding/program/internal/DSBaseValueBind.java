/*
 * Thin base for value binds whose model is a ProgramModelBase; each constructor passes straight to
 * AbstractBindValue, and getModel narrows the inherited model to that type.
 */
package com.ti.binding.program.internal;

import com.ti.backplane.bind.AbstractBindValue;

/**
 * Base value bind owned by a ProgramModelBase.
 */
public class DSBaseValueBind extends AbstractBindValue {

	DSBaseValueBind(ProgramModelBase model) {
		super(model);
	}
	
	public DSBaseValueBind(ProgramModelBase model, Object initialValue) {
		super(model, initialValue);
	}

	public DSBaseValueBind(ProgramModelBase model, Object initialValue, Class<?> defaultType) {
		super(model, initialValue, defaultType);
	}
	
	public ProgramModelBase getModel() {
		return (ProgramModelBase)super.getModel();
	}
}
