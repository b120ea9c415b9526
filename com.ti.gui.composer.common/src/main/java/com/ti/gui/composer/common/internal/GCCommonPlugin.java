package com.ti.gui.composer.common.internal;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

public class GCCommonPlugin extends Plugin
{
	public static final String PLUGIN_ID = "com.ti.gui.composer.common"; //$NON-NLS-1$

	public static boolean DEBUG;

	// The shared instance
	private static GCCommonPlugin plugin;

	@Override
	public void start(BundleContext context) throws Exception
	{
		super.start(context);
		plugin = this;
		// DEBUG is true only when the plugin's "/debug" option reads exactly "true"; stop leaves
		// it unchanged.
		DEBUG = "true".equals(Platform.getDebugOption(PLUGIN_ID + "/debug")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void stop(BundleContext context) throws Exception
	{
		// Cleared before super.stop, so getDefault is null outside start/stop and log must not be
		// called then.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static GCCommonPlugin getDefault()
	{
		return plugin;
	}

	/**
	 * Log exception
	 * 
	 * @param t
	 *            exception
	 */
	public static void log(Throwable t)
	{
		getDefault().doLog(t);
	}

	/**
	 * Log exception
	 * 
	 * @param t
	 *            exception
	 */
	protected void doLog(Throwable t)
	{
		// A CoreException already carries a status and is logged as is; other throwables are
		// wrapped in an ERROR status.
		if (t instanceof CoreException)
			doLog(((CoreException) t).getStatus());
		else
			doLog(null, t);
	}

	/**
	 * Log status
	 * 
	 * @param status
	 *            status to log
	 */
	protected void doLog(IStatus status)
	{
		getLog().log(status);
	}

	/**
	 * Log message and exception (if exception is not null)
	 * 
	 * @param message
	 *            message to log
	 * @param t
	 *            exception
	 */
	protected void doLog(String message, Throwable t)
	{
		// The doubled quotes are MessageFormat escaping and print as single quotes around the
		// bundle name.
		if (message == null)
			message = MessageFormat.format("An internal error was logged by ''{0}''.", //$NON-NLS-1$
					getBundle().getSymbolicName());
		doLog(doCreateStatus(IStatus.ERROR, 0, message, t));
	}

	/**
	 * Create a status for this plugin
	 * 
	 * @param severity
	 *            status severity
	 * @param code
	 *            status code
	 * @param msg
	 *            status message
	 * @param t
	 *            exception
	 * @return the status
	 */
	protected IStatus doCreateStatus(int severity, int code, String msg, Throwable t)
	{
		return new Status(severity, getBundle().getSymbolicName(), code, msg, t);
	}
}
