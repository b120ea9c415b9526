package com.ti.gui.composer.common.internal;

import com.ti.backplane.bind.AbstractBindFactory;
import com.ti.backplane.bind.AbstractBindValue;
import com.ti.backplane.bind.IFinished;
import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.bind.ConversionErrorStatus;
import com.ti.backplane.internal.bind.IBindWidget;
import com.ti.backplane.internal.bind.IStreamListener;
import com.ti.backplane.internal.bind.IStreamValue;
import com.ti.backplane.internal.bind.OutStreamValue;
import com.ti.backplane.internal.dataconversion.DataConverter;
import com.ti.backplane.internal.datatypes.FormattedString;
import com.ti.backplane.internal.datatypes.IDataConverter;
import com.ti.backplane.internal.datatypes.IDataConverterFactory;
import com.ti.gui.composer.webserver.adapter.internal.IClientListener;

import java.util.HashMap;

/**
 * A JVM side bind that tracks a client side widget.
 * The widget is identified through a widget ID and a property ID.
 * <p>
 * The bind listens for changes on the JVM side and forwards them to the web server
 * through a IClientListener interface, which is declared outside of this plug-in.
 * </p>
 */
class WebWidgetValueBind extends AbstractBindValue implements IBindWidget, IDataConverterFactory {
	
	//attributes sent with stream record updates, so that the client
	//sets the value even when it equals the current one.
	static HashMap<String, Object> streamMsgAttributes = new HashMap<String, Object>();
	
	boolean fUpdateEnabled = true;
	boolean fValueDifferentThatWidget = false;
	WebBindingRegistry.WebClientData.ClentFilteredListener fClientListener;
	String fDataFormat;
	IDataConverterFactory fConverterFactory;
	
	//transitional state flag for when the widget is initialized
	//and requests the current value from the managed JVM bind
	boolean connectedToClient = true;
	boolean clientValueRequested = false;
	
	WebWidgetsInitData fInitData;
	String fWidgetId;
	String fPropertyId;
	String fAttributeId;
	
	IStreamListener streamValueListener;
	
	/**
	 * Creates a bind to keep track of the web widget.
	 *
	 * @param model the factory for creating the binding.
	 * @param initValue the initial value.
	 * @param clazz the value type.
	 */
	public WebWidgetValueBind(AbstractBindFactory model, Object initValue, Class<?> clazz) {
		super(model, initValue, clazz);
		// The map is static and shared by every bind; each constructor puts the same single entry,
		// so repeated construction still leaves one key in it.
		streamMsgAttributes.put("setValueWhenEqual", new Boolean(true)); //$NON-NLS-1$
	}
	
	public WebWidgetValueBind(AbstractBindFactory model, WebWidgetsInitData initData) {
		super(model, initData.getDefaultValue(), initData.getType());
		streamMsgAttributes.put("setValueWhenEqual", new Boolean(true)); //$NON-NLS-1$
		fInitData = initData;
		setDataFormat(initData.getDataFormat());
	}
	
	public WebWidgetValueBind(AbstractBindFactory model, String fullUri) {
		super(model);
		streamMsgAttributes.put("setValueWhenEqual", new Boolean(true)); //$NON-NLS-1$
		// The bind starts unconnected, so its first getValue asks the client for the widget's
		// current value.
		connectedToClient = false;
		setName(fullUri);
		// Splits on literal dots. For example, "widget.slider1.value.$min" gives widget id
		// "slider1" and property "value.$min": everything after the second dot, with its dots
		// kept. "slider1.value" gives widget "slider1" and property "value", and any further parts
		// are dropped.
		String[] parts = fullUri.split("\\Q.\\E"); //$NON-NLS-1$
		if (parts[0].equals("widget")) { //$NON-NLS-1$
			if (parts.length > 1) {
				fWidgetId = parts[1];
			}
			if (parts.length > 2) {
				fPropertyId = fullUri.substring(parts[0].length() + parts[1].length() + 2); // keeps an attribute: value.$min
			}
		} else {
			if (parts.length > 0) {
				fWidgetId = parts[0];
			}
			if (parts.length > 1) {
				fPropertyId = parts[1];
			}
		}
	}
	
	@Override
	protected void onValueChanged(Object oldValue, Object newValue) {
		// An OutStreamValue is never forwarded to the widget from here.
		if (newValue instanceof OutStreamValue) {
			return;
		}
		if (getClientListener() != null) {
			// While updates are disabled, the change is only remembered; setUpdateEnabled(true)
			// then pushes the latest value.
			if (getUpdateEnabled()) {
				onDataChanged(newValue);
			} else {
				// the widget is out of sync with the bind value
				fValueDifferentThatWidget = true;
			}
		}
	}
	
	@Override
	protected boolean valuesEqual(Object newValue, Object oldValue) {
		if (super.valuesEqual(newValue, oldValue)) return true;
		// Used only when the base comparison finds the values different.
		return WebBindingRegistry.valuesEquals(newValue, oldValue);
	}
	
	public void setUpdateEnabled(boolean enabled) {
		fUpdateEnabled = enabled;
		// Re-enabling pushes the current value once after a missed change. A null value is not
		// pushed, but the flag is still cleared.
		if (fUpdateEnabled && fValueDifferentThatWidget) {
			Object value = getValue();
			if (value != null) {
				onDataChanged(value);
			}
			fValueDifferentThatWidget = false;
		}
	}

	public boolean getUpdateEnabled() {
		return fUpdateEnabled;
	}

	public IClientListener getClientListener() {
		return fClientListener;
	}
	
	public void setClientListener(WebBindingRegistry.WebClientData.ClentFilteredListener clientListener) {
		fClientListener = clientListener;
	}

	public void setDataFormat(String dataFormat) {
		fDataFormat = dataFormat;
		// A non-null format makes getConverter convert every non-stream source to FormattedString.
		// With null there is no converter, and getConverter returns null for such sources.
		if (fDataFormat != null) {
			// must always convert to the FormattedString!
			fConverterFactory = new FormattedString(null, fDataFormat); // It's a converter so type does not matter. However, it's used to get a formatter, which needs non-null!
		} else {
			fConverterFactory = null;
		}
	}

	/*
	 * @see com.ti.backplane.internal.datatypes.IDataConverterFactory#getConverter(java.lang.Class, java.lang.Class)
	 */
	public IDataConverter getConverter(Class<?> sourceType, Class<?> destinationType) {
		// if source type is a stream value, then no conversion necessary.
		if (IStreamValue.class.isAssignableFrom(sourceType)) {
			// Stream sources pass through unchanged; their records are converted one by one in
			// onDataChanged.
			return new IDataConverter() {
				public Object convert(Object source, IStatus[] status) {
					return source;
				}
			};
		} else if (fConverterFactory instanceof FormattedString) {
			return fConverterFactory.getConverter(sourceType, FormattedString.class);	
		} else {
			return null;
		}
	}

	/**
	 * Pushes the new value to the client widget.
	 * @param newValue the new value to update the web widget to.
	 */
	public void onDataChanged(Object newValue) {
		// Without a client listener nothing is sent and no stream is subscribed.
		if (fClientListener != null) {
			Object oldValue = getValue();
			// Detaches the listener from the bind's current stream value before a new one is
			// subscribed, so at most one listener is held.
			if ((streamValueListener != null) && (oldValue instanceof IStreamValue)) {
				((IStreamValue)oldValue).removeStreamListener(streamValueListener);
				streamValueListener = null;
			}
	
			if (newValue instanceof IStreamValue) {
				streamValueListener = new IStreamListener() {
					public void onRecordAdded(Object record, IFinished callback) {
						IStatus[] status = new IStatus[1];
						// A null record is converted as if it were a String.
						Class<?> modelType = (record != null ? record.getClass() : String.class); 
						Class<?> targetType = fDefaultType;
						Object valueForTarget = (new DataConverter().convert(modelType ,targetType ,record ,null ,status));
						// When conversion reports a status and also yields a value, the status
						// goes to the bind and nothing is sent. Otherwise the value is sent with
						// setValueWhenEqual, so equal consecutive records still reach the widget.
						if (status[0] != null && valueForTarget != null) {
							WebWidgetValueBind.this.setStatus(status[0]);
						} else {
							fClientListener.onValueChanged(fWidgetId, fPropertyId, valueForTarget, streamMsgAttributes);
						}						
						// The callback is completed whether or not the record was sent.
						if (callback != null) callback.done(null);
					}};
				((IStreamValue)newValue).addStreamListener(streamValueListener);
			} else {
				if (newValue instanceof FormattedString) {
					// A FormattedString is sent as its text.
					newValue = newValue.toString();
				}
				fClientListener.onValueChanged(fWidgetId, fPropertyId, newValue);
			}
		}
	}

	/**
	 * Pushes the new status to the client widget.
	 * @param newStatus the new status.
	 */
	public void onStatusChanged(IStatus oldStatus, IStatus newStatus) {
		if (fClientListener != null) {
			String statusType = "ok"; //$NON-NLS-1$
			String statusMessage = null;
			if (newStatus != null) {
				// A ConversionErrorStatus aimed at another bind is reported as "ok" with no
				// message. A null status, or one that is neither error nor warning, also gives
				// "ok".
				if ((!(newStatus instanceof ConversionErrorStatus)) || (((ConversionErrorStatus)newStatus).getTarget().equals(this))) {
					if (newStatus.getType() == IStatus.StatusType.ERROR) statusType = "error"; //$NON-NLS-1$
					else if (newStatus.getType() == IStatus.StatusType.WARNING) statusType = "warning"; //$NON-NLS-1$
					statusMessage = newStatus.getMessage();
				}
			}
			fClientListener.onStatusChanged(fWidgetId, fPropertyId, statusType, statusMessage);
		}
	}
	
	/**
	 * Returns the id of the client side widget.
	 */
	public String getWidgetId() {
		return fWidgetId;
	}

	/**
	 * Returns the id of the widget property.
	 */
	public String getPropertyId() {
		return fPropertyId;
	}

	/**
	 * Connects the bind to the given client side widget property.
	 */
	public void setWidgetInfo(String widgetId, String propertyId, WebBindingRegistry.WebClientData.ClentFilteredListener clientListener) {
		fWidgetId = widgetId;
		fPropertyId = propertyId;
		fClientListener = clientListener;
		if (fInitData != null) {
			String groupId = fInitData.getGroupId();
			Long groupOrder = fInitData.getGroupOrder();
			if (groupId != null && groupOrder != null) {
				// The listener must be non-null whenever the init data declares a group.
				fClientListener.addToGroup(groupId, groupOrder, widgetId, propertyId);
			}
		}
	}

	/**
	 * Sets whether the widget is refreshed with the current value when
	 * updates are enabled again.
	 * @param update true to refresh the widget on enable
	 */
	public void updateValueOnEnable(boolean update) {
		// True makes the next setUpdateEnabled(true) push the current value even if no change was
		// missed.
		fValueDifferentThatWidget = update;
	}
	
	@Override
	public Object getValue() {
		//request current value from the client if the bind has not
		//yet been connected to the client side rendered widget
		if (!connectedToClient && !clientValueRequested) {
			// Only the first call on an unconnected bind sends requestWidgetConnect; until the
			// response arrives, the base value is returned.
			clientValueRequested = true;
			getModel().getClientListener().requestWidgetConnect(fWidgetId, fPropertyId);				
		}
		return super.getValue();
	}
	
	@Override
	public WebWidgetsBindFactory getModel() {
		// Assumes the bind was created by a WebWidgetsBindFactory; any other factory makes this
		// cast throw.
		return (WebWidgetsBindFactory) super.getModel();
	}

	
	/**---------- Methods for establishing proper initial bind value---------**/
	
	//if a bind is not connected to the client, and has also made a request 
	//to the client for the client-current value, then this bind is in the 
	//'waiting for connect response from the client' state and should receive a command 
	//to that effect from the client side bind when the client initialized the widget.
	boolean isWaintingForConnectResponse() { 
		// True only between the connect request and onConnectReceived.
		if (!connectedToClient && clientValueRequested) return true; else return false;
	}
	
	//called by the bind factory when a client-side current value has been transmitted to the server.   
	void onConnectReceived(WebWidgetsInitData initData) {
		// A response with no pending request is ignored, so a repeated or late response cannot
		// overwrite the value.
		if (!isWaintingForConnectResponse()) return;
		clientValueRequested = true;
		connectedToClient = true;
		setValue(initData.getValue(), null);
	}
}
