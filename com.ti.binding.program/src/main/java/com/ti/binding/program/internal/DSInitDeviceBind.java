/*
 * String value bind that starts at null; its change hook only defers to the base class.
 */
package com.ti.binding.program.internal;

public class DSInitDeviceBind extends DSBaseValueBind {
	
	DSInitDeviceBind(ProgramModelBase model) {
		super( model, null, String.class );
	}

	protected void onValueChanged(Object oldValue, Object newValue) {
		super.onValueChanged(oldValue, newValue);
	}

}
