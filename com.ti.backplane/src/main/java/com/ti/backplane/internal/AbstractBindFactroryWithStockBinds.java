package com.ti.backplane.internal;

import com.ti.backplane.bind.AbstractBindFactory;
import com.ti.backplane.bind.IBind;
import com.ti.backplane.bind.IBindValue;

import java.util.HashMap;

/**
 * This is a base class for BindFactory which has stock binds implemented.
 *
 */
public abstract class AbstractBindFactroryWithStockBinds extends AbstractBindFactory {
	/**
	 * Values kept for stock binds that do not exist yet, keyed by the URI relative to this
	 * factory.
	 */
	protected HashMap<String, Object> stockBindInitValues = new HashMap<String, Object>();
	
	@Override
	protected IBind createNewBind(String uri) {
		return null;
	}

	/**
	 * Returns null for a URI not listed by getStockBindUri. The type defaults to String and the
	 * global name to null when the parallel arrays are shorter than the URI list.
	 */
	protected IBind createStockBind(String uri) {
		int index = getStockBindIndex(uri);
		if (index == -1)
			return null;
		// A pending initial value is used once; a later creation of the same URI starts from null.
		Object initValue = stockBindInitValues.remove(uri); // TODO - verify if should be removed here or leaved?
		Class<?> defaultType = String.class;
		Class<?>[] defaultTypes = getStockBindType();
		if (index < defaultTypes.length)
			defaultType = defaultTypes[index];
		String globalName = null;
		String[] globalNames = getStockBindGlobalName();
		if (index < globalNames.length)
			globalName = globalNames[index];
			
        return createStockBind(this, initValue, defaultType, globalName, uri);
	}
	
	// this method can be overloaded to create other type of stock binds, if needed
    protected IBind createStockBind(AbstractBindFactory model, Object initialValue, Class<?> defaultType, String globalName, String uri) {
    	return new StockBind(this, initialValue, defaultType, globalName);
    }

	// set stock bind value
	// usually this is called when multiple initialization settings are done.
	// these will asynchronously set the value of a global bind
	protected void setStockBindValue(final String modelPartURI, final Object obj) {
		// do we need this?
		int index = getStockBindIndex(modelPartURI);
		if (index == -1)
			return;
		
		// Runs on the realm, so the value is applied after this method returns.
		getBackplane().getRealm().asyncExec(new Runnable() {
			@Override
			public void run() {
				IBind bind = findBinding(modelPartURI);
				// The bind does not exist yet: the value is stored for createStockBind, then the
				// bind is requested by full URI, e.g. factory "dev" and URI "x" give
				// "value:dev.x".
				if (!(bind instanceof IBindValue)) {
					stockBindInitValues.put(modelPartURI, obj); // TODO - verify if should keep the map here?
					String fullURI = "value:" + getName() + "." + modelPartURI;
					bind = getBackplane().getBinding(fullURI);
				}
				
				if (bind != null)
					((IBindValue)bind).setValue(obj, null);
			}
		});
	}
	
	protected String[] getStockBindUri() {
		return new String[] { };
	}
	
	protected Class<?>[] getStockBindType() {
		return new Class<?>[] {};
	}

	protected String[] getStockBindGlobalName() {
		return new String[] {};
	}

	/**
	 * The returned index links the URI, type and global-name arrays; -1 means not a stock bind.
	 */
	protected int getStockBindIndex(String uri) {
		String[] stockBindNames = getStockBindUri();
		for (int i=0; i<stockBindNames.length; i++) {
			if (uri.equals(stockBindNames[i]))
				return i;
		}
		return -1;
	}
	
	

}
