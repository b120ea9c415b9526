/*
 * Bind whose value is the backplane's default model name; it starts from the backplane's current
 * default and writes String changes back to it.
 */
package com.ti.backplane.internal;

import com.ti.backplane.bind.AbstractBindFactory;
import com.ti.backplane.bind.AbstractBindValue;
import com.ti.backplane.bind.AbstractStatus;
import com.ti.backplane.internal.bind.DefaultBackplane;

public class DefaultModelBind extends AbstractBindValue {

	public DefaultModelBind(AbstractBindFactory model) {
		super(model, ((DefaultBackplane)model.getBackplane()).getDefaultModel());
	}

	@Override
	protected void onValueChanged(Object oldValue, Object newValue) {
		// Other value types leave the backplane unchanged and get an error status.
		if (newValue instanceof String) {
			DefaultBackplane backplane = (DefaultBackplane)getModel().getBackplane();
			backplane.setDefaultModel((String)newValue);
			setStatus(null);
		} else
			setStatus(AbstractStatus.createErrorStatus("Default Model value must be of String type."));
	}
}
