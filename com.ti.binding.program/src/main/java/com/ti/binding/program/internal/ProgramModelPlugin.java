package com.ti.binding.program.internal;

import com.ti.backplane.internal.update.ContinuousUpdator;
import com.ti.backplane.internal.update.UpdateManager;
import com.ti.binding.program.internal.ds.DSInitializer;
import com.ti.binding.program.internal.ui.provider.IDSInitializer;
import com.ti.binding.program.internal.ui.provider.IProgramModelUIDelegate;
import com.ti.common.core.BaseTIPlugin;

import java.io.PrintStream;
import java.util.Calendar;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ProgramModelPlugin extends BaseTIPlugin {

	public static final String PLUGIN_ID = "com.ti.binding.program";

	public static boolean DEBUG = false;
	// One flag per IDebugFilter constant, indexed by the constant's ordinal; the array length is
	// fixed when the class loads.
	public static boolean[] debugComponent = new boolean[IDebugFilter.values().length];

	private static ProgramModelPlugin plugin;

	private IProgramModelUIDelegate uiDelegate;

	public static ProgramModelPlugin getDefault() {
		return plugin;
	}

	public IProgramModelUIDelegate getUIDelegate() {
		return uiDelegate;
	}

	private void startUpdator() {

		ContinuousUpdator continuousUpdator = UpdateManager.getInstance().getContinuousUpdator("1");
		UpdateManager.getInstance().setRefreshInterval(1000);
		continuousUpdator.enable(true);

	}

	@Override
	protected void singletonInit() {
		// Set first so that log(), which setUIProvider() may call, reaches this instance. The
		// static log helpers go through getDefault(), which is null before init and after dispose.
		plugin = this;
		setDSEnvironmentVariable();
		initTraceFlags();
		startUpdator();
		setUIProvider();
	}

	@Override
	protected void singletonDispose() {
		plugin = null;
	}

	// the Debug Server needs no environment set up here
	private void setDSEnvironmentVariable() {
	}

	@SuppressWarnings({"rawtypes"})
	private void setUIProvider() {
		IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(
				"com.ti.binding.program.uiDelegate");

		if (ep == null) {
			return;
		}
		// The first contributed element whose class is an IProgramModelUIDelegate wins, and later
		// contributions are ignored. Elements that fail to instantiate are logged and skipped.
		extensions: for (IExtension extension : ep.getExtensions()) {
			for (IConfigurationElement element : extension.getConfigurationElements()) {
				Object obj = null;
				try {
					obj = element
							.createExecutableExtension("class");
				} catch (CoreException e) {
					log(e);
				}

				if (obj instanceof IProgramModelUIDelegate) {
					uiDelegate = (IProgramModelUIDelegate) obj;
					break extensions;
				}
			}
		}

		if (uiDelegate == null) {
			log("There are no program model UI contributions.", null);
		}

		if (uiDelegate != null) {
			// The delegate receives the singleton as its parent so its initializer can report
			// errors back through it. The initializer it returns then performs every restart.
			DSInitializer parent = DSInitializer.getInstance();
			IDSInitializer dsInitializer = uiDelegate.getDSInitializer(parent);
			DSInitializer.getInstance().setInitializer(dsInitializer);
		}
	}

	/**
	 * Logs an throwable instance with a specified message string to the Eclipse
	 * platform log. Use only understood conditions that have not been
	 * prevented. The message string must not be null.
	 * 
	 * @param msg
	 *            The message string to log.
	 * @param t
	 *            The throwable instance to log with.
	 */
	public static void log(String msg, Throwable t) {
		getDefault().doLog(msg, t);
	}

	/**
	 * Logs a throwable instance to the Eclipse platform log. Use only
	 * understood conditions that have not been prevented.
	 * 
	 * @param t
	 *            The throwable instance to log with.
	 */
	public static void log(Throwable t) {
		getDefault().doLog(t);
	}

	/**
	 * Logs a status instance to the Eclipse platform log. Use only understood
	 * conditions that have not been prevented.
	 * 
	 * @param status
	 *            The IStatus instance to log with.
	 */
	public static void log(IStatus status) {
		getDefault().doLog(status);
	}

	/**
	 * Initializes the trace flags for the debugging component
	 */
	private void initTraceFlags() {

		// Read from Eclipse tracing options. "com.ti.binding.program/debug" is the master switch,
		// and "/debug/<lowercased constant>" switches each component, e.g. DS_READ reads
		// "com.ti.binding.program/debug/ds_read".
		DEBUG = "true".equals(Platform.getDebugOption(PLUGIN_ID + "/debug"));
		for (int i = 0; i < debugComponent.length; i++) {

			String name = IDebugFilter.values()[i].toString().toLowerCase();
			debugComponent[i] = "true".equals(Platform.getDebugOption(PLUGIN_ID + "/debug/" + name));
		}
	}

	public static void debug(String debugString, IDebugFilter filterType) {
		printMessage(debugString, filterType, false);
	}

	public static void debug(Throwable t, IDebugFilter filterType) {
		// A Throwable without a message prints as "null".
		debug(t.getMessage(), filterType);
	}

	private static void printMessage(String debugString, IDebugFilter filterType, boolean error) {
		// Output needs both the master switch and the component flag, e.g. "DS_READ: E:
		// (1700000000000) text" for an error message.
		if (DEBUG) {
			debugString = "(" + Calendar.getInstance().getTimeInMillis() + ") " + debugString;
			PrintStream stream = System.out;
			if (error) {
				debugString = "E: " + debugString;
			}

			int index = filterType.ordinal();

			if (debugComponent[index]) {
				stream.println(filterType.toString() + ": " + debugString);
			}
		}
	}
}
