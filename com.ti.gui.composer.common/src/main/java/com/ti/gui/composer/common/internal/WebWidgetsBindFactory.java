package com.ti.gui.composer.common.internal;

import com.ti.backplane.bind.AbstractBindFactory;
import com.ti.backplane.bind.IBind;
import com.ti.gui.composer.webserver.adapter.internal.IClientListener;

import java.util.ArrayList;

/**
 * Bind factory for the binds of client side web widgets. Binds are created
 * on look up, using the init data of the next widget when its URI matches.
 *
 */
class WebWidgetsBindFactory extends AbstractBindFactory {
	
	WebWidgetsInitData fNextInitData;
	IClientListener clientListener;
	
	/**
	 * Creates the factory with default init data for the next bind.
	 */
	public WebWidgetsBindFactory() {
		super();
		fNextInitData = new WebWidgetsInitData();
	}
	
	@Override
	protected IBind createNewBind(String uri) {
		String longURI = toLongWidgetURI(uri);
		// Compared against the raw URI, so only the exact "backplane" ID yields the error bind.
		if ("backplane".equals(uri) //$NON-NLS-1$
				) {
			return new WebWidgetErrorBind(this);
		} else if (longURI.equals(fNextInitData.getWidURI())) {
			return new WebWidgetValueBind(this, fNextInitData);
		}  else {
			return new WebWidgetValueBind(this, longURI);
		}
	}

	//sets the next init data to the string with all 'non set' values
	void setNextToDefault() {
		fNextInitData = new WebWidgetsInitData();
	}
	
	void setNextInitData(WebWidgetsInitData initData) {
		fNextInitData = initData;
	}
	
	//gets all the binds that refer to the given client side widget, except the excluded properties. 
	ArrayList<IBind> getBindsForWidgetExcept(String widgetId, String[] propsToExclude) {
		ArrayList<IBind> retArray = new ArrayList<IBind>();
		for (IBind widgetBind : getBindings()) {
			if (widgetBind instanceof WebWidgetValueBind) {
				WebWidgetValueBind wb = (WebWidgetValueBind) widgetBind;
				// widgetId must not be null. Bindings other than WebWidgetValueBind are skipped.
				if (widgetId.equals(wb.getWidgetId())) {
					if (!propertyMatches(propsToExclude, wb.getPropertyId())) {
						retArray.add(widgetBind);
					}
				}
			}
		}
		return retArray;
	}

	/**
	 * props must not be null or hold null entries. An empty array matches nothing, and a null
	 * propertyId never matches.
	 */
	public boolean propertyMatches(String[] props, String propertyId) {
		for (String prop : props) {
			if (prop.equals(propertyId)) return true;
		}
		return false;
	}

	/**
	 * Gets the client listener. This may be null for standalone binds that 
	 * do not have a corresponding client widget.
	 * 
	 * @return the client listener interface or null.
	 */
	public IClientListener getClientListener() {
		return clientListener;
	}
	
	/**
	 * Sets the client listener.
	 * 
	 * @param listener the client listener interface or null.
	 */
	public void setClientListener(IClientListener listener) {
		clientListener = listener;
	}
	
	//returns true if the initData represents a response from some widget to a request from JVM bound for the current client state
	public boolean completesConnectRequest(WebWidgetsInitData initData) {
		// Returns false, with nothing changed, unless this is a connect response for an existing
		// value bind that is waiting for one.
		if (!initData.getConnectResponse()) return false;
		// The lookup uses the short form, e.g. "widget.s1" becomes "s1".
		String shortURI = toShortWidgetURI(initData.getWidURI());
		IBind bind = findBinding(shortURI);
		if (! (bind instanceof WebWidgetValueBind)) return false;
		WebWidgetValueBind w = (WebWidgetValueBind)bind;
		if (!w.isWaintingForConnectResponse()) return false;
		w.onConnectReceived(initData);
		return true;
	}

	//supports backward compatibility with client side bind IDs that do not have the 'widget.' prefix
	static String toShortWidgetURI(String longURI) {
		if (longURI.startsWith("widget.")) { //$NON-NLS-1$
			return longURI.substring("widget.".length()); //$NON-NLS-1$
		}
		return longURI;
	}
	
	//supports backward compatibility with client side bind IDs that do not have the 'widget.' prefix
	static String toLongWidgetURI(String shortURI) {
		// IDs starting with "prop" are kept as they are. Others gain the prefix, e.g. "s1.value"
		// becomes "widget.s1.value".
		if (shortURI.startsWith("prop")) return shortURI; //$NON-NLS-1$
		return "widget." + shortURI; //$NON-NLS-1$
	}

	
}
