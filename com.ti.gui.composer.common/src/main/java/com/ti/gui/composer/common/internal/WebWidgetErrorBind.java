/*
 * String-typed widget bind with no initial value, created for the "backplane" URI.
 */
package com.ti.gui.composer.common.internal;

import com.ti.backplane.bind.AbstractBindFactory;

class WebWidgetErrorBind extends WebWidgetValueBind {

	public WebWidgetErrorBind(AbstractBindFactory model) {
		super(model, null, String.class);
	}
	
}
