/*
 * Bind value mirrored to a named entry in SharedBindValues: the constructor subscribes so shared
 * changes are applied here, and onValueChanged publishes local changes back. dispose must be
 * called to remove the subscription.
 */
package com.ti.backplane.internal;

import com.ti.backplane.bind.AbstractBindFactory;
import com.ti.backplane.bind.AbstractBindValue;
import com.ti.backplane.bind.IDisposable;

public class StockBind extends AbstractBindValue implements IDisposable {
	protected SharedBindValues.ISharedBindListener listener;
	protected String fGlobalName;

	public StockBind(AbstractBindFactory model, Object initialValue, Class<?> defaultType, String globalName) {
		super(model, initialValue, defaultType);
		fGlobalName = globalName;
		if (fGlobalName != null) {
			listener = new SharedBindValues.ISharedBindListener() {
				@Override
				public void onValueChanged(Object newValue) {
					// Publishing this same value back through onValueChanged finds it unchanged in
					// SharedBindValues, so no listener fires again.
					setValue(newValue, null);
				}
			};
			SharedBindValues.getInstance().addListener(fGlobalName, listener);
		}
	}
	
	@Override
	public void dispose() {
		if (fGlobalName != null && listener != null) {
			SharedBindValues.getInstance().removeListener(fGlobalName, listener);
			listener = null;
		}
	}

	@Override
	protected void onValueChanged(Object oldValue, Object newValue) {
		SharedBindValues.getInstance().setValue(fGlobalName, newValue);
	}

	@Override
	public String toString() {
		return fGlobalName != null ? fGlobalName : super.toString(); 
	}
}
