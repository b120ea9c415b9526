/*
 * Plugin activator that keeps itself as a static singleton and reads trace switches from the
 * platform debug options at start. It then prints timestamped debug lines to standard output, but
 * only when both the global DEBUG switch and the flag for the message's IDebugFilter category are
 * on.
 */
package com.ti.backplane.internal;

import java.io.PrintStream;
import java.util.Calendar;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.framework.BundleContext;

public class BackplanePlugin extends Plugin {
    public static final String PLUGIN_ID = "com.ti.backplane"; //$NON-NLS-1$
    public static boolean DEBUG = false;
	
	/**
	 * Holds one flag per IDebugFilter constant, indexed by ordinal, and is sized from the enum so
	 * adding a constant grows it.
	 */
	public static boolean[] debugComponent = new boolean[IDebugFilter.values().length];
	
	private static BackplanePlugin plugin;
	
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set first, since getPreferences finds its node through getDefault().
		plugin = this;
		initTraceFlags();
	}
	
	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
    	getPreferences().flush();
	}

	public static BackplanePlugin getDefault() {
		return plugin;
	}
	
	public IEclipsePreferences getPreferences() {
		return InstanceScope.INSTANCE.getNode(BackplanePlugin.getDefault().getBundle().getSymbolicName());
	}

	private void initTraceFlags() {
		// general
		DEBUG = "true".equals(Platform.getDebugOption(PLUGIN_ID + "/debug"));
     
		// Modules
		for (int i=0; i<debugComponent.length; i++) {
			String name = IDebugFilter.values()[i].toString().toLowerCase();
			// Option keys use the lowercase constant name, e.g. VALUE_CHANGED reads
			// "com.ti.backplane/debug/value_changed"; anything other than "true" turns the
			// category off.
			debugComponent[i] = "true".equals(Platform.getDebugOption(PLUGIN_ID + "/debug/" + name));
		}
	}

	public static void debug(String debugString, IDebugFilter filterType) {
		printMessage(debugString, filterType, false);
	}

	public static void debug(Throwable t, IDebugFilter filterType) {
		debug(t.getMessage(), filterType);
	}

	private static void printMessage(String debugString, IDebugFilter filterType, boolean error) {
		
		if (!DEBUG) 
			return;
		
		debugString = "(" + Calendar.getInstance().getTimeInMillis() + ") " + debugString;

		PrintStream stream = System.out;
		if (error) {
			debugString = "E: " + debugString;
		}
		
		// filterType must not be null, because its ordinal selects the flag.
		int index = filterType.ordinal();
		if (debugComponent[index]) 
			stream.println(filterType.toString() + ": " + debugString);
	}
}
