/*
 * Bind factory for the backplane model that serves two binds: "$default_model" as a
 * DefaultModelBind, and the stock critical-error bind, whose URI, value type and global name sit
 * at matching indexes of the three static arrays. setCriticalError sends a message through the
 * inherited asynchronous stock-value path.
 */
package com.ti.backplane.internal;

import com.ti.backplane.bind.AbstractBindFactory;
import com.ti.backplane.bind.IBind;

public class BackplaneModelBase extends AbstractBindFactroryWithStockBinds {
	public static final String CRITCAL_ERROR = "$last_critical_error";	
	
    public static String DEFAULT_MODEL = "$default_model";
    public static int CRITCAL_ERRORS_MAX_LENGTH_DEFAULT_VALUE = 30;
    
	/**
	 * Index 0 of each of these three arrays describes the same stock bind, so the arrays must stay
	 * aligned when entries are added.
	 */
	static String[] STOCK_BIND_URI = new String[] { CRITCAL_ERROR };
	static Class<?>[] STOCK_BIND_TYPE = new Class<?>[] { String.class };
	static String[] STOCK_BIND_GLOBAL_NAME = new String[] { "BACKPLANE." + CRITCAL_ERROR };
    
	@Override
	protected String[] getStockBindUri() {
		return STOCK_BIND_URI;
	}
	
	@Override
	protected Class<?>[] getStockBindType() {
		return STOCK_BIND_TYPE;
	}

	@Override
	protected String[] getStockBindGlobalName() {
		return STOCK_BIND_GLOBAL_NAME;
	}

	@Override
	protected IBind createNewBind(String uri) {
    	if (uri.equals(DEFAULT_MODEL)) {
    		return new DefaultModelBind(this);
    	}

		IBind stockBind = createStockBind(uri);
    	if (stockBind != null) {
    		return stockBind;
    	}
    	
    	return null;
	}
	
    @Override
    protected IBind createStockBind(AbstractBindFactory model, Object initialValue, Class<?> defaultType, String globalName, String uri) {
    	return super.createStockBind(model, initialValue, defaultType, globalName, uri);
    }

	public void setCriticalError(String message) {
		setStockBindValue(CRITCAL_ERROR, message);
	}

    /**
     * Static lookup over the same arrays that needs no instance; an unknown URI yields null, while
     * "$last_critical_error" gives "BACKPLANE.$last_critical_error".
     */
    public static String getGlobalName(String uri) {
    	int index = -1;
		String[] stockBindNames = STOCK_BIND_URI;
		for (int i=0; i<stockBindNames.length; i++) {
			if (uri.equals(stockBindNames[i])) {
				index = i;
			}
		}
		if (index == -1) 
			return null;
		
		String globalName = null;
		String[] globalNames = STOCK_BIND_GLOBAL_NAME;
		if (index < globalNames.length)
			globalName = globalNames[index];

		return globalName;
	}
}
