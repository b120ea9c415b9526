/*
 * Maps URI strings to bind objects for a program model: debug-server target connections and
 * devices, the active debug context, CPU lists, logger and progress stock binds, and init and
 * execute actions. createNewBind tests the URI against fixed names in a set order. It then falls
 * back to stock binds described by three parallel arrays. As a last step it looks up any other
 * non-empty URI again under the "active." prefix. The instance registers itself as a session
 * listener when built and keeps four string-event listeners on the session manager's application.
 * These are attached when a session starts or the app is configured, and detached when the last
 * session ends or on dispose. Text from those listeners is written into binds on the backplane
 * realm through asyncExec.
 */
package com.ti.binding.program.internal;

import com.ti.backplane.bind.AbstractBindFactory;
import com.ti.backplane.bind.IBind;
import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.internal.AbstractBindFactroryWithStockBinds;
import com.ti.backplane.internal.DefaultMultilineBind;
import com.ti.backplane.internal.bind.DefaultBackplane;
import com.ti.backplane.internal.expressionParser.UriExpressionParser;
import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.events.types.IStringEventListener;

@SuppressWarnings("unchecked")
public class ProgramModelBase extends AbstractBindFactroryWithStockBinds implements DSSessionManager.IDSSessionListener {

	public static final String PROGRESS_TASK_NAME = "$progress.taskName";
	public static final String PROGRESS_ACTIVITY_NAME = "$progress.activityName";
	public static final String PROGRESS_LOG_MESSAGE = "$progress.message";
	public static final String PROGRESS_TASK_PERCENT = "$progress.percent";
	public static final String PROGRESS_DETAIL = "$progress.detail";
	public static String ACTIVE_DEBUG_CONTEXT = "active";
	/**
	 * Resolves to "$active_context_name"; its value is the task id of the activated session, set
	 * in onSessionActivated.
	 */
	public static String ACTIVE_DEBUG_CONTEXT_NAME = "$" + ACTIVE_DEBUG_CONTEXT + "_context_name";
	public static String CPUS = "cpus";
	public static String CPU_NAMES = "$cpu_names";
	public static String DEBUG_CONTEXT_ENABLED = "$enabled";
	public static String DEBUG_CONTEXT_REFRESH_ID = "$refresh_id";

	public static String LOGGER_LAST_MESSAGE = "$logger.last_message";
	public static String LOGGER_LAST_MESSAGES = "$logger.last_messages";
	public static String LOGGER_LAST_MESSAGE_MAX_LENGTH = "$logger.last_messages.max_length";
	public static int LOGGER_LAST_MESSAGE_MAX_LENGTH_DEFAULT_VALUE = 30;
	/* DS Initializer elements */
	public static String DS_INIT = "$init";
	public static String DS_INIT_PARAM_SCRIPT = "script";
	public static String DS_INIT_PARAM_CONNECTION = "connection";
	public static String DS_INIT_PARAM_DEVICE = "device";
	/**
	 * Resolves to "$init.device"; the connection key below resolves to "$init.connection".
	 */
	public static String DS_INIT_DEVICE = DS_INIT + "." + DS_INIT_PARAM_DEVICE;
	public static String DS_INIT_CONNECTION = DS_INIT + "." + DS_INIT_PARAM_CONNECTION;
	public static String DS_INTI_PARAM_APPPATH = "appPath";
	public static String DS_INTI_PARAM_TARGET_PROPERTIES = "targetProperties";
	public static String DS_INIT_SCRIPT = DS_INIT + "." + DS_INIT_PARAM_SCRIPT;
	public static String DS_REFRESH_INTERVAL = "$refresh_interval";
	/* DS Execute elements */
	public static String DS_EXECUTE = "$execute";
	public static String DS_EXECUTE_FUNC = "func";
	public static String DS_EXECUTE_PARAMS = "params";
	public static String DS_TARGET_CONNECTIONS = "$target.connections";
	public static String DS_TARGET_CONNECTION_FILTER = "$target.connection_filter";
	public static String DS_TARGET_DEVICES = "$target.devices";
	public static String DS_TARGET_DEVICE_FILTER = "$target.device_filter";
	public static String DS_EVALUATE = "evaluate";

	// Stores expressions belong to the debug context which are
	// implemented directly by the DS bridge.
	static String[] INTERNAL_DC_EXPRESSIONS = new String[] { DEBUG_CONTEXT_ENABLED,
			DEBUG_CONTEXT_REFRESH_ID };

	/**
	 * Index-aligned with STOCK_BIND_TYPE and STOCK_BIND_GLOBAL_NAME: entry i of each describes the
	 * same stock bind, and all three hold nine entries.
	 */
	static String[] STOCK_BIND_URI = new String[] { LOGGER_LAST_MESSAGE, LOGGER_LAST_MESSAGES,
			LOGGER_LAST_MESSAGE_MAX_LENGTH, DS_INIT_SCRIPT, PROGRESS_LOG_MESSAGE,
			PROGRESS_TASK_NAME, PROGRESS_ACTIVITY_NAME, PROGRESS_TASK_PERCENT, PROGRESS_DETAIL };

	/**
	 * The max-length and percent binds hold Integer values; the rest hold String.
	 */
	static Class<?>[] STOCK_BIND_TYPE = new Class<?>[] { String.class, String.class, Integer.class,
			String.class, String.class, String.class, String.class, Integer.class, String.class };

	/**
	 * Each global name is the URI with a "PROGRAM." prefix, e.g. "PROGRAM.$progress.percent".
	 */
	static String[] STOCK_BIND_GLOBAL_NAME = new String[] { "PROGRAM." + LOGGER_LAST_MESSAGE,
			"PROGRAM." + LOGGER_LAST_MESSAGES,
			"PROGRAM." + LOGGER_LAST_MESSAGE_MAX_LENGTH,
			"PROGRAM." + DS_INIT_SCRIPT, "PROGRAM." + PROGRESS_LOG_MESSAGE,
			"PROGRAM." + PROGRESS_TASK_NAME,
			"PROGRAM." + PROGRESS_ACTIVITY_NAME,
			"PROGRAM." + PROGRESS_TASK_PERCENT, "PROGRAM." + PROGRESS_DETAIL };

	/**
	 * A null field means that listener is not registered with the application.
	 */
	private IStringEventListener onErrorListener;
	private IStringEventListener onFatalListener;
	private IStringEventListener onInfoListener;
	private IStringEventListener onWarningListener;

	/**
	 * If no application exists yet, no listeners are created here; onAppConfigured and
	 * onSessionStarted call createListners again later.
	 */
	public ProgramModelBase() {
		DSSessionManager.getInstance().addSessionListener(this);
		createListners();
	}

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

	/**
	 * Create a new bind of a certain type based on the given uri.
	 * 
	 * @param uri controlling uri e.g. PROGRAM.cpus.debugcontext, PROGRAM.active.name, etc
	 * @return new bind
	 */
	@Override
	public IBind createNewBind(String uri) {

		/* DS TARGET BINDS */
		if (uri.equals(DS_TARGET_CONNECTIONS)) {
			return new DSTargetConnectionsBind(this);
		}

		if (uri.equals(DS_INIT_CONNECTION)) {
			// The init connection starts with no value but is typed as String.
			return new DSBaseValueBind(this, null, String.class);
		}

		if (uri.equals(DS_TARGET_CONNECTION_FILTER)) {
			// The filter defaults to ".*", which as a regular expression matches everything.
			return new DSBaseValueBind(this, ".*");
		}

		if (uri.equals(DS_TARGET_DEVICES)) {
			return new DSTargetDevicesBind(this);
		}

		if (uri.equals(DS_INIT_DEVICE)) {
			return new DSInitDeviceBind(this);
		}

		if (uri.equals(DS_TARGET_DEVICE_FILTER)) {
			return new DSBaseValueBind(this, ".*");
		}

		/* DEBUG CONTEXT BIND */

		if (uri.equals(DS_REFRESH_INTERVAL)) {
			return new DSRefreshIntervalBind(this);
		}

		if (uri.equals(ACTIVE_DEBUG_CONTEXT_NAME)) {
			return new DSActiveContextNameBind(this);
		}

		// Example: "active.pc" gives a right side of "pc" and a left side of
		// "cpus[$active_context_name]". So the expression reads the field from the CPU entry
		// selected by the active context name.
		String subName = ACTIVE_DEBUG_CONTEXT + '.';
		if (uri.startsWith(subName)) {
			String rightExpression = uri.substring(subName.length());
			String leftExpression = CPUS + "[" + ACTIVE_DEBUG_CONTEXT_NAME + "]";
			IBindValue lValue = (IBindValue) getBackplane().getBinding(leftExpression);

			return UriExpressionParser.createDotOperator(lValue, rightExpression);
		}

		if (uri.equals(CPU_NAMES)) {

			return new DSCPUsBind(this);
		}

		// The CPU-contexts bind is built on top of the "$cpu_names" bind, which is fetched or
		// created first.
		if (uri.equals(CPUS)) {
			IBindValue nameBind = (IBindValue) getBackplane().getBinding(CPU_NAMES);
			return new DebugContextsBind(this, nameBind);
		}

		// Stock binds are tried after the explicit names and before "$init" and "$execute".
		// "$init.script" is a stock bind, while plain "$init" falls through to the run action
		// below.
		IBind stockBind = createStockBind(uri);

		if (stockBind != null) {
			return stockBind;
		}

		/* DS Executes */

		if (uri.equals(DS_INIT)) {
			return new DSInitRunBind(this);
		}

		if (uri.equals(DS_EXECUTE)) {
			return new DSScriptActionBind(this);
		}

		// Any other non-empty URI is looked up as relative to the active context. For example,
		// "pc" becomes "active.pc" and goes through the prefix branch above.
		if (uri != null && uri.length() > 0) {
			return getBinding(subName + uri);
		}

		return null;
	}

	@Override
	protected IBind createStockBind(final AbstractBindFactory model, Object initialValue,
			Class<?> defaultType, String globalName, String uri) {
		// The multiline history takes the max-length stock bind as its limit, so changing that
		// bind changes how many messages are kept.
		if (uri.equals(LOGGER_LAST_MESSAGES)) {
			return new DefaultMultilineBind(this, initialValue,
					defaultType, globalName,
					(IBindValue) getBinding(LOGGER_LAST_MESSAGE_MAX_LENGTH));
		}
		if (uri.equals(LOGGER_LAST_MESSAGE_MAX_LENGTH)) {
			// With no initial value the limit starts at 30.
			if (initialValue == null) {
				initialValue = new Integer(LOGGER_LAST_MESSAGE_MAX_LENGTH_DEFAULT_VALUE);
			}
		}
		return super.createStockBind(model, initialValue, defaultType, globalName, uri);
	}

	/**
	 * Scans the stock URI list and returns the matching global name, or null for a URI that is not
	 * a stock bind. Example: "$progress.taskName" is at index 5, which gives
	 * "PROGRAM.$progress.taskName".
	 */
	public static String getGlobalName(String uri) {
		int index = -1;
		for (int i = 0; i < STOCK_BIND_URI.length; i++) {
			if (uri.equals(STOCK_BIND_URI[i])) {
				index = i;
			}
		}
		if (index == -1) {
			return null;
		}

		String globalName = null;
		if (index < STOCK_BIND_GLOBAL_NAME.length) {
			globalName = STOCK_BIND_GLOBAL_NAME[index];
		}

		return globalName;
	}

	/**
	 * Listeners that already exist are kept, so repeated session starts do not register
	 * duplicates.
	 */
	@Override
	public void onSessionStarted(final String taskId) {
		createListners();
	}

	@Override
	public void onSessionEnding(String taskId) {
		// Listeners are detached only when no session task names remain.
		if (getSessionManager().getCopyOfTaskNames().isEmpty()) {
			removeListners();
		}
	}

	@Override
	public void onSessionActivated(final String taskId) {
		// The update runs on the realm thread. It points the active context name at the activated
		// session, so binds under "active." follow that session.
		getBackplane().getRealm().asyncExec(new Runnable() {

			public void run() {
				IBind bind = findBinding(ACTIVE_DEBUG_CONTEXT_NAME);
				// The update is skipped when the lookup does not yield a value bind.
				if (bind instanceof IBindValue) {
					((IBindValue) bind).setValue(taskId, null);
				}
			}
		});
	}

	@Override
	public void dispose() {
		// Unsubscribing first stops later session events from attaching new listeners after they
		// are removed.
		getSessionManager().removeSessionListener(this);
		removeListners();
		super.dispose();
	}

	@Override
	public DefaultBackplane getBackplane() {
		return (DefaultBackplane) fBackplane;
	}

	DSSessionManager getSessionManager() {
		return DSSessionManager.getInstance();
	}

	public void logMessage(final String message) {
		getBackplane().getRealm().asyncExec(new Runnable() {

			public void run() {
				// Each message is appended to the multiline history and also replaces the single
				// last-message value.
				setStockBindValue(LOGGER_LAST_MESSAGES, message);
				setStockBindValue(LOGGER_LAST_MESSAGE, message);
			}
		});
	}

	public void logErrors(final String message) {
		getBackplane().getRealm().asyncExec(new Runnable() {

			public void run() {
				// Errors and fatal events go to the backplane's last-critical-error value. If that
				// bind cannot be obtained, nothing is written.
				String fullURI = "value:backplane.$last_critical_error";

				IBindValue bind = (IBindValue) getBackplane().getBinding(fullURI);
				if (bind != null) {
					bind.setValue(message, null);
				}
			}
		});
	}

	/**
	 * Creates and registers each of the four listeners only if its field is null. Error and fatal
	 * events route to logErrors, while info and warning events route to logMessage. Without an
	 * application it does nothing.
	 */
	private void createListners() {
		IApplication app = getSessionManager().getApplication();
		if (app != null) {
			if (onErrorListener == null) {
				onErrorListener = new IStringEventListener() {

					@Override
					public void onEvent(String data) {
						logErrors(data);
					}

				};
				app.onError().addIStringEventListener(onErrorListener);
			}

			if (onFatalListener == null) {
				onFatalListener = new IStringEventListener() {

					@Override
					public void onEvent(String data) {
						logErrors(data);
					}

				};
				app.onFatal().addIStringEventListener(onFatalListener);
			}

			if (onInfoListener == null) {
				onInfoListener = new IStringEventListener() {

					@Override
					public void onEvent(String data) {
						logMessage(data);
					}

				};
				app.onInfo().addIStringEventListener(onInfoListener);
			}

			if (onWarningListener == null) {
				onWarningListener = new IStringEventListener() {

					@Override
					public void onEvent(String data) {
						logMessage(data);
					}

				};
				app.onWarning().addIStringEventListener(onWarningListener);
			}
		}
	}

	private void removeListners() {
		IApplication app = getSessionManager().getApplication();
		if (app != null) {
			if (onErrorListener != null) {
				app.onError().removeIStringEventListener(onErrorListener);
			}

			if (onFatalListener != null) {
				app.onFatal().removeIStringEventListener(onFatalListener);
			}

			if (onInfoListener != null) {
				app.onInfo().removeIStringEventListener(onInfoListener);
			}

			if (onWarningListener != null) {
				app.onWarning().removeIStringEventListener(onWarningListener);
			}
		}
		// Fields are cleared even when no application exists, so the next createListners builds
		// and registers fresh listeners.
		onErrorListener = null;
		onFatalListener = null;
		onInfoListener = null;
		onWarningListener = null;
	}

	/**
	 * The application may become available only after construction, so the listeners are attached
	 * at this point as well.
	 */
	@Override
	public void onAppConfigured() {
		createListners();
	}

}
