/*
 * Keeps one backplane session per client session id and wires widget properties on a web client to
 * model bindings on that session's backplane. createSession builds a WebClientData, which holds
 * the backplane, its binder, the widget/prop/backplane models and two listeners, and returns its
 * ServerListener. The client pushes values and operation requests into that ServerListener, and
 * widget changes flow back out through ClentFilteredListener, which drops echoes of values the
 * server just set and batches grouped properties. Registry methods are synchronized on the
 * registry, but per-session work is queued with the backplane realm's asyncExec. Queued runnables
 * that touch the backplane or binder first check for null, because dispose clears both.
 */
package com.ti.gui.composer.common.internal;

import com.ti.backplane.bind.AbstractStatus;
import com.ti.backplane.bind.IBackplane;
import com.ti.backplane.bind.IBind;
import com.ti.backplane.bind.IBindAction;
import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.bind.IFinishedWithResult;
import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.bind.Backplane;
import com.ti.backplane.internal.bind.DefaultBinder;
import com.ti.backplane.internal.bind.FinishedCallback;
import com.ti.backplane.internal.bind.IFileLocationResolver;
import com.ti.backplane.internal.bind.OutStreamValue;
import com.ti.backplane.internal.dataconversion.DataConverter;
import com.ti.backplane.internal.model.BackplaneModel;
import com.ti.gui.composer.webserver.adapter.internal.IBindingInfo;
import com.ti.gui.composer.webserver.adapter.internal.IBindingRegistry;
import com.ti.gui.composer.webserver.adapter.internal.IClientInfo;
import com.ti.gui.composer.webserver.adapter.internal.IClientInfoProvider;
import com.ti.gui.composer.webserver.adapter.internal.IClientListener;
import com.ti.gui.composer.webserver.adapter.internal.IGroupChangeListener;
import com.ti.gui.composer.webserver.adapter.internal.IServerFileOperations;
import com.ti.gui.composer.webserver.adapter.internal.IServerListener;
import com.ti.gui.composer.webserver.adapter.internal.IWidgetValueChange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps session ids to WebClientData. Every public session method looks the id up first and reports
 * through ErrorReporter, instead of throwing, when it is missing or already present.
 */
public class WebBindingRegistry implements IBindingRegistry {
    
    /**
     * Model names under which the session's models are registered on the backplane; binding URIs
     * start with these names, for example "widget.slider1.value".
     */
    static final String WIDGET_MODEL = "widget";
    static final String PROP_MODEL = "prop";
    static final String WIDGET_PREFIX = WIDGET_MODEL + ".";
    static final String BACKPLANE_MODEL = "backplane";
    /**
     * The property id and the model URI hold the same string, and createDefaultErrorBind binds it
     * to the widget bind named by CRITICAL_ERROR_WIDGET_ID.
     */
    static final String CRITICAL_ERROR_PRPERTY_ID = "value:backplane.$last_critical_error";
    static final String CRITICAL_ERROR_WIDGET_ID = "backplane";
    static final String CRITICAL_ERROR_MODEL_URI = "value:backplane.$last_critical_error";

    /**
     * Per-session state. It is built once by createSession, and after dispose its backplane and
     * binder fields are null, which every queued runnable checks before doing work.
     */
    class WebClientData {
        String fSessionId;
        Backplane backplane;
        DefaultBinder binder;
        IFileLocationResolver fileLocationResolver;
        BackplaneFileOperations backplaneFileOperations;
        BackplaneModel backplaneModel;
        /**
         * Sits between the widget binds (handed to them through setWidgetInfo and
         * setClientListener) and the real client listener. Value changes are filtered against
         * fServerViewOfValues and, for grouped widget properties, collected and sent as sorted
         * batches.
         */
        class ClentFilteredListener implements IClientListener {
            /**
             * groupChanges holds at most one pending Change per widget/property pair because
             * getChange is checked before adding; groupUpdatePosted keeps the realm queue to a
             * single pending handleGroupUpdates runnable.
             */
            ArrayList<Change> groupChanges = new ArrayList<Change>();
            ArrayList<GroupWidget> groupWidgets = new ArrayList<GroupWidget>();
            boolean groupUpdatePosted = false;
            /**
             * Registration of one widget property in a group; groupOrder sets its place when the
             * group's changes are sent together.
             */
            class GroupWidget {
                String widgetId;
                String propertyId;
                long groupOrder;
                String groupId;
                GroupWidget(String groupId, long groupOrder, String widgetId, String propId) {
                    this.widgetId = widgetId;
                    this.propertyId = propId;
                    this.groupId = groupId;
                    this.groupOrder = groupOrder;
                }
            }
            
            /**
             * A pending grouped value. Its value can be overwritten while it waits in
             * groupChanges.
             */
            class Change implements IWidgetValueChange, Comparable<Change> {
                GroupWidget gw;
                Object value;
                Change(GroupWidget gw, Object value) {
                    this.gw = gw;
                    this.value = value;
                }
                
                public String getWidgetId() {
                    return gw.widgetId;
                }
                public String getPropertyId() {
                    return gw.propertyId;
                }
                public Object getValue() {
                    return this.value;
                }
                public void setValue(Object value) {
                    this.value = value;
                }
                /**
                 * Orders by groupId, then by groupOrder, so changes with orders 2 and 1 in group
                 * "g" come out as 1, then 2.
                 */
                public int compareTo(Change o) {
                    int x = this.gw.groupId.compareTo(o.gw.groupId);
                    if (x != 0) return x;
                    return new Long(gw.groupOrder).compareTo(new Long(o.gw.groupOrder));
                }
            }
            
            /**
             * Linear search over pending changes; returns null when the pair has no pending
             * change.
             */
            Change getChange(String widgetId, String propertyId) {
                for (Change c: groupChanges) {
                    if (c.getWidgetId().equals(widgetId) && c.getPropertyId().equals(propertyId)) {
                        return c;
                    }
                }
                return null;
            }
            
            /**
             * Returns null for properties that were never added with addToGroup, which is how
             * onValueChanged tells grouped properties from ungrouped ones.
             */
            GroupWidget getGroupWidget(String widgetId, String propertyId) {
                for (GroupWidget w: groupWidgets) {
                    if (w.widgetId.equals(widgetId) && w.propertyId.equals(propertyId)) {
                        return w;
                    }
                }
                return null;
            }
            /**
             * The first registration of a widget/property pair wins; a later call for the same
             * pair with a different group or order is ignored.
             */
            public void addToGroup(String groupId, long groupOrder, String widgetId, String propertyId) {
                if (getGroupWidget(widgetId, propertyId) == null) {
                    groupWidgets.add(new GroupWidget(groupId, groupOrder, widgetId, propertyId));
                }
            }
            /**
             * Drains groupChanges one group at a time: it takes the group of the first pending
             * change, splits the list into that group and the rest, and sends the group sorted.
             * For pending changes A(g1), B(g2), C(g1), it sends [A, C] and then [B]. The cast
             * requires the client listener to implement IGroupChangeListener; otherwise it throws
             * ClassCastException.
             */
            void handleGroupUpdates() {
                while (this.groupChanges.size() > 0) {
                    Change change = groupChanges.get(0);
                    ArrayList<Change> currentGroup = new ArrayList<Change>();
                    ArrayList<Change> remaining = new ArrayList<Change>();
                    for (Change x: groupChanges) {
                        if (x.gw.groupId.equals(change.gw.groupId)) {
                            currentGroup.add(x);
                        } else {
                            remaining.add(x);
                        }
                    }
                    // Replacing the list with the remainder is what lets the while loop end once
                    // every group has been sent.
                    groupChanges = remaining;
                    IWidgetValueChange[] arrayRet = currentGroup.toArray(new Change[0]);
                    Arrays.sort(arrayRet);
                    ((IGroupChangeListener)fClientListener).onMultipleValuesChanged(arrayRet);
                }
                // Cleared only after the queue is empty, so a change posted later queues a fresh
                // runnable.
                groupUpdatePosted = false;
            }
            /**
             * Ignores properties not in a group. A second value for a pair already pending
             * replaces the first, so only the latest value is sent when the batch runs.
             */
            void postGroupValueChange(String widgetId, String propertyName, Object value) {
                GroupWidget gw = getGroupWidget(widgetId, propertyName);
                if (gw == null) return;
                Change change = getChange(widgetId, propertyName);
                if (change != null) {
                    change.setValue(value);
                } else {
                    change = new Change(gw, value);
                    groupChanges.add(change);
                }
                // Only the first change since the last drain queues a runnable; later changes ride
                // on the same batch.
                if (!groupUpdatePosted) {
                    groupUpdatePosted = true;
                    backplane.getRealm().asyncExec(new Runnable() {
                        public void run() {
                            handleGroupUpdates();
                        }
                    });
                }
            }

            /**
             * Suppresses echoes: when the incoming value equals what setWidgetValue last recorded
             * for "widgetId.propertyName", nothing is forwarded. For example, after the server
             * sets w1.value to 5, a returning 5 is dropped, but a 6 is forwarded.
             */
            public void onValueChanged(String widgetId, String propertyName,
                    Object newValue) {
                String keyName = widgetId + "." + propertyName;
                boolean widgetInSet = fServerViewOfValues.containsKey(keyName);
                // The recorded value is removed even when it matches, so only one echo is
                // swallowed and the next identical change reaches the client.
                Object cachedValue = fServerViewOfValues.remove(keyName);
                if (!widgetInSet || !valuesEqual(cachedValue, newValue)) {
                    if (getGroupWidget(widgetId, propertyName) != null) {
                        postGroupValueChange(widgetId, propertyName, newValue);
                    } else {
                        fClientListener.onValueChanged(widgetId, propertyName,
                                newValue);
                    }
                }
            }
            
            /**
             * Delegates to the registry's static null-aware equality test.
             */
            boolean valuesEqual(Object o1, Object o2) {
                return WebBindingRegistry.valuesEquals(o1, o2);
            }
            
            public void onOperationCompleted(String requestId, Object result) {
                // unused: here to satisfy IClientListener interface
            }
            
            /**
             * Status changes are forwarded without filtering or grouping.
             */
            public void onStatusChanged(String widgetId, String propertyName,
                    String statusType, String statusMessage) {
                fClientListener.onStatusChanged(widgetId, propertyName,
                        statusType, statusMessage);
            }

            public String resolveAppPath(String appPath) {
                return fClientListener.resolveAppPath(appPath);
            }

            /**
             * The variant with attributes bypasses both the echo cache and grouping and is
             * forwarded as is.
             */
            public void onValueChanged(String widgetName, String propertyName,
                    Object newValue, Map<String, Object> attributes) {
                fClientListener.onValueChanged(widgetName, propertyName, newValue, attributes);
            }

            public void requestWidgetConnect(String widgetName, String propertyName) {
                fClientListener.requestWidgetConnect(widgetName, propertyName);
            }
        }
        /**
         * Receives client-originated value changes and operation requests. Each is handed to the
         * realm with asyncExec, so the backplane is only touched from queued runnables.
         */
        class ServerListener implements IServerListener {
            public void onValueChanged(final String widgetId,
                    final String propertyName, final Object newValue) {
                backplane.getRealm().asyncExec(new Runnable() {
                    @SuppressWarnings("unchecked")
					public void run() {
                        // The session may have been disposed between queuing and running.
                        if (backplane == null)
                            return; // got here after dispose used
                        String widgetURI = getWidgetURI(widgetId, propertyName);
                        IBind widgetBind = backplane.getBinding(widgetURI);
                        // A missing binding (null) fails this instanceof check as well, so unknown
                        // URIs are reported and dropped.
                        if (!(widgetBind instanceof IBindValue)) {
                            ErrorReporter
                                    .report("WebBindingRegistry...onValueChanged()"
                                            + widgetURI
                                            + " binding does not exist.");
                            return;
                        }
                        IBindValue bv = (IBindValue) widgetBind;
                        // Goes through setWidgetValue with no attribute id, so the value is
                        // recorded in fServerViewOfValues and its echo from the widget bind is
                        // filtered.
                        Object convertedValue = convertFromJson(newValue);
                        setWidgetValue(bv, widgetId, propertyName, null,
                                convertedValue);
                    }

					@SuppressWarnings("rawtypes")
					private Object convertFromJson(Object newValue) {
						if (!(newValue instanceof ArrayList))
							return newValue;
						ArrayList<?> newList = (ArrayList)newValue;
						ArrayList<Long> longList = new ArrayList<Long>();
						boolean conversionOK = true;
						for (Object  x : newList) {
							// integer elements are widened to Long
							if (x instanceof Integer) {
								longList.add(new Long(((Integer)x).intValue()));
							} else if (x instanceof Long) {
								longList.add((Long)x);
							} else {
								conversionOK = false;
								break;
							}
						}
						if (conversionOK) {
							newValue = longList;
						}
						return newValue;
					}
                });
            }

            /**
             * Runs the action binding named by operationName on the realm and answers the client
             * through onOperationCompleted with the same requestId, either at once on lookup
             * failure or later from the action's callback.
             */
            @SuppressWarnings("unchecked")
			public void executeOperation(final String operationName,
                    final Object arguments, final String requestId) {
                backplane.getRealm().asyncExec(new Runnable() {
                    public void run() {
                        if (backplane == null)
                            return; // got here after dispose used
                        IBind modleBind = backplane.getBinding(operationName);
                        // Non-action or missing bindings still get a reply, in the same map shape
                        // as a normal result, so the client's request does not go unanswered.
                        if (!(modleBind instanceof IBindAction)) {
                            String errorMessage = operationName
                                    + " it is not an action binding.";
                            ErrorReporter.report(errorMessage);
                            Object ret = createResult(AbstractStatus
                                    .createErrorStatus(errorMessage), null);
                            fClientListener
                                    .onOperationCompleted(requestId, ret);
                            return;
                        }
                        // Called by the action when it finishes; the reply is built and sent from
                        // there.
                        IFinishedWithResult callback = new IFinishedWithResult() {
                            public void done(IStatus status, Object result) {
                                Object ret = createResult(status, result);
                                fClientListener.onOperationCompleted(requestId,
                                        ret);
                            }
                        };
                        IBindAction actionBind = (IBindAction) modleBind;
                        actionBind.run(arguments, callback);
                    }

					// Builds {"status": {"type", "message", "id"}, "result": result}. The "status"
					// entry is left out when status is null, while "result" is always present,
					// even as null.
					private Object createResult(IStatus status, Object result) {
                        Map<String, Object> top = new HashMap<String, Object>();
                        if (status != null) {
                            Map<String, Object> stat = new HashMap<String, Object>();
                            String message = status.getMessage();
                            String type = status.getType().name();
                            String id = status.getId();
                            stat.put("type", type);
                            stat.put("message", message);
                            stat.put("id", id);
                            top.put("status", stat);
                        }
                        top.put("result", result);
                        return top;
                    }
                });
            }
        }

        /**
         * Lets the backplane resolve application paths through the client listener.
         */
        class FileLocationResolver implements IFileLocationResolver {
            public String resolveAppPath(String appPath) {
				return fClientListener.resolveAppPath(appPath);
			}
        }
        
        ArrayList<IBindValue> dataBind = new ArrayList<IBindValue>();
        ArrayList<IBindValue> widgetsBind = new ArrayList<IBindValue>();
        WebWidgetsBindFactory webWidgetsModel;
        PropBindFactory propsBind;
        /**
         * fServerListener is the object returned to the web server side; fClientFilteredListener
         * is what the widget binds report to.
         */
        IServerListener fServerListener;
        IClientListener fClientListener;
        ClentFilteredListener fClientFilteredListener;
        /**
         * Last value the server side pushed for each key "widgetId.propId", or
         * "widgetId.propId.attr"; entries are consumed by ClentFilteredListener.onValueChanged.
         */
        HashMap<String, Object> fServerViewOfValues = new HashMap<String, Object>();
        Map<String, Object> initInfo = null;
        
        /**
         * Order matters: the resolver and file operations are installed before the models, and the
         * three models are registered under "backplane", "widget" and "prop" before
         * createDefaultErrorBind. That binding looks up URIs under the backplane and widget
         * models.
         */
        WebClientData(String sessionId, IClientListener clientListener) {
            fSessionId = sessionId;
            fClientListener = clientListener;
            fServerListener = new ServerListener();
            fClientFilteredListener = new ClentFilteredListener();
            backplane = new Backplane();
            // Testing keeps whichever backplane and widget factory were set last, so with several
            // sessions it points at the newest one.
            Testing.setMRUBackplane(backplane);
            fileLocationResolver = new FileLocationResolver();
            backplane.setFileLocationResolver(fileLocationResolver);
            IClientInfo clientInfo = null;
            // Client info stays null when the listener does not implement IClientInfoProvider.
            if (clientListener instanceof IClientInfoProvider) {
            	IClientInfoProvider provider = (IClientInfoProvider)clientListener;
            	clientInfo = provider.getClientInfo();
            }
            // serverFileOperations belongs to the registry, so every session shares the same
            // instance.
            this.backplaneFileOperations = new BackplaneFileOperations(serverFileOperations, clientInfo);
            backplane.setFileOperationsProvider(backplaneFileOperations);
            binder = new DefaultBinder();
            
            // backplane bind
            backplaneModel = new BackplaneModel();
            backplane.addModel(BACKPLANE_MODEL, backplaneModel);
            
            // widget bind
            webWidgetsModel = new WebWidgetsBindFactory();
            webWidgetsModel.setClientListener(fClientListener);
            Testing.setMRUWebWidgetFactory(webWidgetsModel);
            backplane.addModel(WIDGET_MODEL, webWidgetsModel);
            
            // initial widget props bind
            propsBind = new PropBindFactory(PROP_MODEL + ".", webWidgetsModel);
            backplane.addModel(PROP_MODEL, propsBind);
            
            // add in data models specified in registry
            RegistryBasedDataModelContribution.addDataModelsFromRegistry(backplane);
            
            // default bind for last critical error message
            createDefaultErrorBind();
        }
        
        /**
         * Resolves the error model bind and the widget bind "widget.backplane" (getWidgetURI with
         * a null property) at once, but binds them on the realm. The casts require those lookups
         * to return an IBindValue and a WebWidgetErrorBind.
         */
        void createDefaultErrorBind() {
            final IBindValue modelBind = (IBindValue) backplane.getBinding(CRITICAL_ERROR_MODEL_URI);
            String widgetURI = getWidgetURI(CRITICAL_ERROR_WIDGET_ID, null);
            final WebWidgetErrorBind widgetBind = (WebWidgetErrorBind) backplane.getBinding(widgetURI);
            widgetBind.setWidgetInfo(CRITICAL_ERROR_WIDGET_ID, CRITICAL_ERROR_MODEL_URI, fClientFilteredListener);
            backplane.getRealm().asyncExec(new Runnable() {
                public void run() {
                    if (binder != null) {
                        // The two true flags sit in the positions addOnRealm fills from
                        // modelToTarget and initiallyEnabled.
                        binder.bind(widgetBind, modelBind, true, true);
                    }
                }
            });
            
        }
        
        /**
         * The list is copied before queuing so changes the caller makes to its list afterwards do
         * not reach the queued work.
         */
        @SuppressWarnings("unchecked")
        void add(ArrayList<IBindingInfo> bindingInfoList) {
            final ArrayList<IBindingInfo> copied = new ArrayList<IBindingInfo>();
            copied.addAll(bindingInfoList);
            backplane.getRealm().asyncExec(new Runnable() {
                public void run() {
                    if (backplane == null)
                        return; // got here after dispose used
                    addOnRealm(copied);
                }
            });
        }

        /**
         * For each binding info it: looks up the model bind; reads the disabled option; either
         * seeds a model-only entry or creates the widget bind; queues the widget-to-model bind;
         * then creates one attribute binding per option. Widget binds that start disabled are
         * synchronized once at the end.
         */
        @SuppressWarnings("unchecked")
        void addOnRealm(ArrayList<IBindingInfo> bindingInfoList) {
            boolean hasDisabledBinds = false;
            for (IBindingInfo info : bindingInfoList) {
                String modelUri = info.getServerBindName();
                final String widgetURI = getWidgetURI(info);
                IBind modelBindBase = null;
                if (modelUri != null) {
                    modelBindBase = backplane.getBinding(modelUri);
                }
                Map<String, Object> options = info.getOptions();
                WebWidgetsInitData initData = new WebWidgetsInitData(widgetURI,
                        options, info.getWidgetId());
                Object defaultValue = initData.getDefaultValue();
                Class<?> dataType = initData.getType();
                boolean modelDisabled = false;
                // Only a Boolean "disabled" option counts; any other type or a missing option
                // leaves the binding enabled.
                if (options != null) {
                    Object disabledObject = options.get("disabled");
                    if (disabledObject instanceof Boolean) {
                        modelDisabled = ((Boolean) disabledObject).booleanValue();
                    }
                }
                // The disabled and visible properties themselves are never started disabled:
                // options {"disabled": true} on property "visible" still give an enabled binding.
                if (modelDisabled) {
                    for (String p : ALWAYS_MODEL_ENABLED_PROPS) {
                        if (p.equals(info.getPropertyName())) {
                            modelDisabled = false;
                            break;
                        }
                    }
                }
                // An entry with no widget id only seeds the model bind with its default value; no
                // widget bind is created and the attribute options are not processed.
                if (modelBindBase instanceof IBindValue && info.getWidgetId() == null) {
                    Object newDefaultValue = defaultValue;
                    // With a "dataType" option, the default is converted from its own class, or
                    // from dataType or String when it is null. If the converter reports a status,
                    // the unconverted default is kept.
                    if (options != null && options.get("dataType") != null) {
                        // convert the string value from the server if the "dataType"
                        // attribute is used.
                        IStatus[] status = new IStatus[1];
                        Class<?> clazz;
                        if (defaultValue != null)
                            clazz = defaultValue.getClass();
                        else
                            clazz = dataType != null ? dataType : String.class;
                        Object v = new DataConverter()
                                .convert(clazz, dataType,
                                        defaultValue, null, status);
                        if (status[0] == null) {
                            newDefaultValue = v;
                        }
                    }
                    ((IBindValue)modelBindBase).setValue(newDefaultValue, null);
                    continue;
                }
                // When the widget model reports that this init data completes a connect request,
                // no bind is created here for it.
                if (webWidgetsModel.completesConnectRequest(initData)) {
                    continue;
                }
                // setNextInitData and setNextToDefault bracket the getBinding call, so the staged
                // init data applies to this lookup only.
                webWidgetsModel.setNextInitData(initData);
                IBind widgetBind = backplane.getBinding(widgetURI);
               
                webWidgetsModel.setNextToDefault();
                if (widgetBind instanceof WebWidgetValueBind) {
                    WebWidgetValueBind wb = (WebWidgetValueBind)widgetBind;
                    // Points the widget bind at the filtered listener, so its value changes go
                    // through echo suppression and grouping.
                    wb.setWidgetInfo(info.getWidgetId(), info.getPropertyName(), fClientFilteredListener);
                    if (modelDisabled) {
                        // Starts with updates off and sets hasDisabledBinds, so synchEnabledState
                        // runs once after the loop.
                        wb.setUpdateEnabled(false);
                        hasDisabledBinds = true;
                    }
                    
                }

                // Without a model bind the widget bind exists on its own, and its options get no
                // attribute bindings.
                if (modelBindBase == null)
                    continue;
                
                if (modelBindBase instanceof IBindValue
                        && widgetBind instanceof IBindValue ) {
                    // when the widget has a default value, the model value is
                    // not pushed to the widget on initialization.
                    final boolean modelToTarget = defaultValue == null;
                    final boolean initiallyEnabled = !modelDisabled;
                    final IBindValue finalModelBindValue = (IBindValue) modelBindBase;
                    final IBindValue finalWidgetBindValue = (IBindValue) widgetBind;
                    // The bind is queued behind the current runnable rather than made inline; the
                    // binder check covers a dispose in between.
                    backplane.getRealm().asyncExec(new Runnable() {
                        public void run() {
                            if (binder != null) {
                                binder.bind(finalWidgetBindValue, finalModelBindValue,
                                		modelToTarget, initiallyEnabled);
                            }
                        }
                    });
                }
                // Every option not listed in OPTIONS_WITH_NO_BINDINGS is paired by name: widget
                // URI "widget.btn.label" and option "tooltip" give "widget.btn.label.$tooltip",
                // with modelUri + ".$tooltip" on the model side.
                Map<String, Object> attributes = info.getOptions();
                if (attributes != null) {
                    for (Map.Entry<String, Object> entry : attributes.entrySet()) {
                        String attributeName = entry.getKey();
                        Object attributeValue = entry.getValue();
                        /*
                         * if the option is one of the following, do not create a 
                         * binding for it
                         */
                        boolean createOptionBinding = true;
                        for (String opt: WebWidgetsInitData.OPTIONS_WITH_NO_BINDINGS) {
                        	if (opt.equals(attributeName)) {
                        		createOptionBinding = false;
                        	}
                        }
                        if (!createOptionBinding) {
                        	continue;
                        }
	                    String modelArrtUri = modelUri + ".$" + attributeName;
	                    Object objModelAttr = backplane.getBinding(modelArrtUri);
	                    final IBindValue modelAttrBind = objModelAttr instanceof IBindValue ? (IBindValue)objModelAttr : null ;
	                    String widgetArrtUri = widgetURI + ".$" + attributeName;
	                    Object objWidgetAttr = backplane.getBinding(widgetArrtUri);
	                    final IBindValue widgetAttrBind = objWidgetAttr instanceof IBindValue ? (IBindValue)objWidgetAttr : null;
	                    // A non-null option value is pushed into the widget attribute bind through
	                    // setWidgetValue, which records it under "btn.label.tooltip" so its echo
	                    // is filtered.
	                    if (attributeValue != null && widgetAttrBind != null) {
	                        setWidgetValue(widgetAttrBind, info.getWidgetId(),
	                                info.getPropertyName(), attributeName,
	                                attributeValue);
	                    }
	                    if (widgetAttrBind instanceof WebWidgetValueBind) {
	                        ((WebWidgetValueBind) widgetAttrBind).setClientListener(fClientFilteredListener);
	                    }
	                    // Both attribute binds must exist. They are bound with the first flag
	                    // false, the position the main bind fills from modelToTarget.
	                    if (modelAttrBind != null && widgetAttrBind != null) {
	                        backplane.getRealm().asyncExec(new Runnable() {
	                            public void run() {
	                                if (binder != null) {
	                                    binder.bind(widgetAttrBind, modelAttrBind, false, true);
	                                }
	                            }
	                        });
	                    }
                    } 
                }
            }
            // One synchronization covers all binds started disabled in this batch.
            if (hasDisabledBinds) {
                backplane.getRealm().asyncExec(new Runnable() {
                    public void run() {
                        if (binder != null) {
                            binder.synchEnabledState();
                        }
                    }
                });
            }
        }
        
        
        /**
         * Queues enableOnRealm; the session may be disposed before it runs, in which case nothing
         * happens.
         */
        void enableBindings(final boolean enable, final ArrayList<IBindingInfo> bindingInfoList) {
            backplane.getRealm().asyncExec(new Runnable() {
                public void run() {
                    if (backplane == null)
                        return; // got here after dispose used
                    enableOnRealm(enable, bindingInfoList);
                }
            });
 
        }

        /**
         * Only a String "href" updates the backplane URL, and only while the session is not
         * disposed; the whole map is kept in initInfo either way.
         */
        void setInitInfo(Map<String, Object> initInfo) {
            this.initInfo = initInfo;
            Object href = initInfo.get("href");
            if (href instanceof String && backplane != null) {
                backplane.setURL((String)href);
            }
        }
        
        /**
         * An info with a property name targets that single widget bind; without one it targets all
         * of the widget's binds except the disabled and visible properties. Only binds whose
         * enabled state actually differs are changed, and synchEnabledState runs once, only if any
         * did.
         */
        void enableOnRealm(boolean enable, ArrayList<IBindingInfo> bindingInfoList) {
            boolean changed = false;
            ArrayList<IBind> bindsToChange = new  ArrayList<IBind>();
            for (IBindingInfo info: bindingInfoList) {
                if (info.getPropertyName() != null) {
                    String uri = getWidgetURI(info);
                    IBind bind = backplane.getBinding(uri);                    
                    if (bind != null) {
                        bindsToChange.add(bind);
                    }
                } else {
                    // no property name given: change all binds of the widget.
                    ArrayList<IBind> binds = webWidgetsModel.getBindsForWidgetExcept(info.getWidgetId(), 
                            ALWAYS_MODEL_ENABLED_PROPS);
                    bindsToChange.addAll(binds);
                }
                for(IBind widgetBind: bindsToChange) {
                    if (widgetBind instanceof WebWidgetValueBind) {
                        WebWidgetValueBind wb = (WebWidgetValueBind)widgetBind;
                        // A Boolean "syncValue" option is passed to updateValueOnEnable before the
                        // state flips; without it, that setting is left as it was.
                        if (wb.getUpdateEnabled() != enable) {
                            changed = true;
                            // the optional 'syncValue' option controls updating the value on enable.
                            if(info.getOptions() != null) {
                                Object o = info.getOptions().get("syncValue");
                                if(o instanceof Boolean) {
                                    boolean updateValueOnEnable = ((Boolean)o).booleanValue();
                                    wb.updateValueOnEnable(updateValueOnEnable);
                                }
                            }
                            wb.setUpdateEnabled(enable);
                        }
                    }
                }
            }
            if (changed) {
                this.binder.synchEnabledState();
            }
        }
        
        String getSessionId() {
            return fSessionId;
        }
        
        /**
         * The binder is captured in a local because the field is nulled right after queuing.
         * unbindAll runs later on the realm, while the nulled fields make other pending runnables
         * return early.
         */
        void dispose() {
            this.backplane.dispose();       
            final DefaultBinder binder = this.binder;
            this.backplane.getRealm().asyncExec(new Runnable() {
                public void run() {
                    binder.unbindAll(); // the bindings' listeners are removed on the realm
                }
            });
            this.backplane = null;
            this.binder = null;
        }
        /**
         * Returns the same ServerListener for the life of the session, which is why createSession
         * can hand it out again for a duplicate id.
         */
        IServerListener getServerLisnter() { return fServerListener; }
        
        /**
         * Stream-valued binds get the value appended as a record and are not recorded in
         * fServerViewOfValues. Other binds record the value before setValue, so any notification
         * that setValue triggers already finds it and is filtered as an echo.
         */
        @SuppressWarnings("unchecked")
        void setWidgetValue(IBindValue bind, String widgetId, String propId,
                String attrId, Object newValue) {
            String keyName = widgetId + "." + propId;
            if (attrId != null) {
                keyName = keyName + "." + attrId;
            }
            Object value = bind.getValue();
            if (value instanceof OutStreamValue) {
                OutStreamValue sv = (OutStreamValue)value;
                sv.addRecord(newValue, new FinishedCallback());
            } else {
                fServerViewOfValues.put(keyName, newValue);
                bind.setValue(newValue, new FinishedCallback());
            }
        }
    }
    /*
     * These functions are here as a testing aid to ensure that the widget and model
     * stay synchronized
     */
    public static class Testing {
        /**
         * Static hooks updated by every new session and read by the test helpers below; they are
         * null until the first session is created.
         */
        static IBackplane mruBackplane = null;
        static WebWidgetsBindFactory mruWidgetFactory = null;
        public static void setValue(String uri, Object value) {
            setValues(new String[] {uri}, new Object[]{value});
        }
        /**
         * Sets each URI to the value at the same index on the realm of the last registered
         * backplane; the arrays must be the same length, and every URI must name an IBindValue or
         * the cast fails.
         */
        public static void setValues(final String[] uris, final Object[] values) {
            mruBackplane.getRealm().asyncExec(new Runnable() {
                public void run() {
                    for (int i = 0; i < uris.length; i++) {
                        ((IBindValue)mruBackplane.getBinding(uris[i])).setValue(values[i], null);
                    }
                }
            });
        }
        
        static void setMRUBackplane(IBackplane backplane) {
            mruBackplane = backplane;
        }
        
        /**
         * Only names starting with "widget" or "prop" are checked against the factory's bindings;
         * any other name is reported as existing without a lookup, and false is returned before
         * any session exists.
         */
        public static boolean bindExistsOnBackplane(String name) {
            if (mruWidgetFactory == null) return false;
            if (name.startsWith(WIDGET_MODEL) || name.startsWith(PROP_MODEL)) {
                for(IBind b: mruWidgetFactory.getBindings()) {
                    if (name.equals(b.getName())) {
                        return true;
                    }
                }
                return false;
            } else {
                return true;
            }
        }
        
        static void setMRUWebWidgetFactory(WebWidgetsBindFactory factory) {
            mruWidgetFactory = factory;
        }
     }
          
    /**
     * Both capitalizations are listed because matching uses exact equals.
     */
    static final String[] ALWAYS_MODEL_ENABLED_PROPS = {"disabled", "visible", "Disabled", "Visible"};
    long fNextSessionId = 0;
    HashMap<String, WebClientData> fBackplanes = new HashMap<String, WebClientData>();
    ServerFileOperations serverFileOperations = new ServerFileOperations();
    /**
     * Ids count up from zero as decimal strings: the first call returns "0" and the next returns
     * "1"; being synchronized keeps two callers from getting the same id.
     */
    public synchronized String getUniqueSessionId() {
        String ret = new String(new Long(fNextSessionId).toString());
        fNextSessionId += 1;
        return ret;
    }
    
    /**
     * For an existing id, the original session's listener is returned and the new client listener
     * is not used.
     */
    public synchronized IServerListener createSession(String sessionId, IClientListener clientListener) {
        WebClientData data = fBackplanes.get(sessionId);
        if (data != null) {
            ErrorReporter.report("WebBindingRegistry.createSession("+sessionId
                    +"). Session already exists.");
            return data.getServerLisnter();
        }
        data = new WebClientData(sessionId, clientListener);
        fBackplanes.put(sessionId, data);
        return data.getServerLisnter();
    }
    
    /**
     * Same as the two-argument form, but the initial bindings are queued onto the new session's
     * realm through add.
     */
    public synchronized IServerListener createSession(String sessionId,
            ArrayList<IBindingInfo> bindingInfoList,
            IClientListener clientListener) {
        WebClientData data = fBackplanes.get(sessionId);
        if (data != null) {
            ErrorReporter.report("WebBindingRegistry.createSession("+sessionId
                    +"). Session already exists.");
            return data.getServerLisnter();
        }
        data = new WebClientData(sessionId, clientListener);
        fBackplanes.put(sessionId, data);
        data.add(bindingInfoList);
        return data.getServerLisnter();
    }

    public synchronized void addBindings(String sessionId,
            ArrayList<IBindingInfo> bindingInfoList) {
        WebClientData data = fBackplanes.get(sessionId);
        if (data == null) {
            ErrorReporter.report("WebBindingRegistry.addBindings("+sessionId
                    +"). Session id does not exist.");
            return;
        }
        data.add(bindingInfoList);
    }

    public synchronized void enableBindings(String sessionId, boolean enable,
            ArrayList<IBindingInfo> bindingInfoList) {
        WebClientData data = fBackplanes.get(sessionId);
        if (data == null) {
            ErrorReporter.report("WebBindingRegistry.enableBindings("+sessionId
                    +"). Session id does not exist.");
            return;
        }
        data.enableBindings(enable, bindingInfoList);

    }

    public synchronized void removeBindings(String sessionId,
            ArrayList<IBindingInfo> bindingInfoList) {
        ErrorReporter.report("WebBindingRegistry.removeBindings() not impelemented.");
    }

    /**
     * Disposes the session before removing it from the map, so the id stays reserved until
     * disposal has been started.
     */
    public synchronized void removeSession(String sessionId) {
        WebClientData data = fBackplanes.get(sessionId);
        if (data == null) {
            ErrorReporter.report("WebBindingRegistry.removeSession("+sessionId
                    +"). Session id does not exist.");
            return;
        }
        // dispose the session's backplane and bindings
        data.dispose();
        fBackplanes.remove(sessionId);
    }

    public synchronized void setInitInfo(String sessionId,
            Map<String, Object> initInfo) {
        WebClientData data = fBackplanes.get(sessionId);
        if (data == null) {
            ErrorReporter.report("WebBindingRegistry.setInitInfo("+sessionId
                    +"). Session id does not exist.");
            return;
        }
        data.setInitInfo(initInfo);
    }

    /**
     * Two nulls are equal; one null is never equal to a value; otherwise equals decides, so
     * Integer 5 and Long 5 compare unequal and such a change is not filtered.
     */
    static boolean valuesEquals(Object o1, Object o2){
        if (o1 == null) {
            if (o2 == null) {
                return true;
            } else {
                return false;
            }
        }
        if (o2 == null) {
            if (o1 == null) {
                return true;
            } else {
                return false;
            }
        }
        if (o1.equals(o2)) return true;
        return false;
        
    }
    
    /**
     * Examples: ("slider1", "value") gives "widget.slider1.value", ("prop", "title") gives
     * "prop.title", ("backplane", null) or an empty property gives "widget.backplane", and a null
     * widget id gives null.
     */
    static String getWidgetURI(String widgetId, String propertyName) {
        if (widgetId == null)
            return null;
        if (widgetId.equals(PROP_MODEL)) {
            return widgetId + '.' + propertyName;
        }
        String widgetURI = WIDGET_PREFIX + widgetId;
        if (propertyName != null && propertyName.length() > 0) {
            widgetURI += ('.' + propertyName);
        }
        return widgetURI;
    }
    
    static String getWidgetURI(IBindingInfo info) {
        return getWidgetURI(info.getWidgetId(), info.getPropertyName());
    }
    
    /**
     * Returns the single instance shared by every session's BackplaneFileOperations.
     */
    public IServerFileOperations getServerFileOperations() {
        return this.serverFileOperations;
    }
}
