/*
 * Picks the model factory that turns a URI into a binding, falling back to the default factory,
 * and reports an error and returns null when neither factory applies.
 */
package com.ti.backplane.internal.bind;

import com.ti.backplane.bind.IBind;
import com.ti.backplane.bind.IBindFactory;
import com.ti.backplane.internal.ErrorReporter;

import java.util.Map;

public class ModelParser {
	
	public static IBind parse(String uri, Map<String, IBindFactory> modelFactories, IBindFactory defaultModelFactory) {
		IBind result = null;
		
		IBindFactory modelFactory = null;
		int pos = uri.indexOf('.');
		// pos > 0 ignores a leading dot; e.g. "adc.temp" with "adc" registered calls
		// getBinding("temp"), while an unregistered prefix keeps the whole URI.
		if (pos > 0) {
			String modelName = uri.substring(0, pos);
			modelFactory = modelFactories.get(modelName);
			if (modelFactory != null) uri = uri.substring(pos + 1);
		}
		
		if (modelFactory != null) {
				result =  modelFactory.getBinding(uri);
		}
		else if (defaultModelFactory != null) {
			result = defaultModelFactory.getBinding(uri);
		}
		else {
			ErrorReporter.report("Default model is not set.");
		}			
	
		return result;
	}
}
