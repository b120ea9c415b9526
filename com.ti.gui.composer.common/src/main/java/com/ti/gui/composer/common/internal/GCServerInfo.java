package com.ti.gui.composer.common.internal;

import com.ti.gui.composer.webserver.adapter.IRequestMonitor;
import com.ti.gui.composer.webserver.adapter.IResourceMapperServlet;
import com.ti.gui.composer.webserver.adapter.internal.IStartupInfo;
import com.ti.gui.composer.webserver.internal.GuiComposerWebServer;
import com.ti.gui.composer.webserver.internal.StartupInfo;
import com.ti.gui.composer.webserver.internal.WebAppInfo;

import java.io.File;
import java.util.HashMap;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class GCServerInfo
{

	private static final String WEB_APP_PORT = "gc.webAppPort"; //$NON-NLS-1$
	/**
	 * First port tried when gc.webAppPort is not set or is not an integer.
	 */
	private static int PORT_DEFAULT = 7272;  

	private static GCServerInfo instance = null;

	/**
	 * Return the singleton
	 * 
	 * @return the instance
	 */
	synchronized public static GCServerInfo getInstance()
	{
		if (instance == null)
			instance = new GCServerInfo();
		return instance;
	}

	private int port;

	private GCServerInfo()
	{
		initPort();
	}

	public String getContextName()
	{
		return "gc"; //$NON-NLS-1$
	}
	
	public int getPort()
	{
		return port;
	}
	
	public boolean hasPort()
	{
		// -1 is the value treated as no port.
		if (port != -1)
			return true;
		return false;
	}

	/**
	 * An integer gc.webAppPort is used as given. Otherwise a free port is searched from 7272 to
	 * 7472.
	 */
	private void initPort()
	{
		int firstPort = PORT_DEFAULT;
		boolean portSpecified = false;

		String portName = System.getProperty(WEB_APP_PORT);
		if (portName != null)
		{
			portSpecified = true;
			try
			{
				port = new Integer(portName).intValue();
			}
			catch (NumberFormatException e)
			{
				ErrorReporter.report(WEB_APP_PORT + " is not an integer.");  //$NON-NLS-1$
				portSpecified = false;
			}
		}
		if (!portSpecified)
		{
			port = GCUtils.findFreePort(firstPort, firstPort + 200, null);
		}
	}

	public IStartupInfo getStartupInfo()
	{
		return new StartupInfo(getPort(), getContextName());
	}

	
	/**
	 * The mapper is registered only after the app server has started. A start failure goes to the
	 * monitor unchanged.
	 */
	public synchronized void addResourceMapper(final IResourceMapperServlet resourceMapper, final IRequestMonitor monitor)
	{
		startAppServer(new IRequestMonitor(){
			public void done(Object result)
			{
				GCResourceMapperReturnInfo returnInfo = new GCResourceMapperReturnInfo(resourceMapper);
				GuiComposerWebServer.getInstance().addResourceMapper(returnInfo);
				monitor.done(returnInfo);
			}

			public void failed(String errorMsg)
			{
				monitor.failed(errorMsg);		
			}});
	}
	
	public synchronized void removeResourceMapper(GCResourceMapperReturnInfo resourceMapper)
	{
		GuiComposerWebServer.getInstance().removeResourceMapper(resourceMapper);
	}
	
	// last suffix used per context when auto-incrementing
	private HashMap<String, Long> appIndex = new HashMap<String, Long>();
	
	/**
	 * This starts the app web server (or reuses the current instance if it is
	 * already started). It then extends the app server with the content
	 * specified by the input folder path "folder".
	 * 
	 * The context is used to generate the request path. The folder will be mapped to
	 * "http://127.0.0.1:" + port + "/gc/" + context
	 * 
     * @param folder full path of file or folder hosted by the server. It has to exist
     * @param context suffix of context path
     * @param autoIncrement append an increasing number to the context
     * @param monitor receives the IHandle to the app or the failure message
	 */
	public synchronized void addFolder(String folder, String context, boolean autoIncrement, final IRequestMonitor monitor)
	{
		IPath userPath = new Path(folder);
		File file = new File(userPath.toOSString());
		if (!file.exists())
		{
			monitor.failed("File " + folder + " does not exist."); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		
		int numSegments = userPath.segmentCount();
		boolean isFolder = file.isDirectory();
		// The served root is the parent of the app folder, so a folder needs one level above it
		// and a file needs two. For example, folder "/a/b" gives root "/a" and app "b". File
		// "/a/b/index.html" gives root "/a" and app "b/index.html".
		if ((isFolder && numSegments <= 1) || (!isFolder && numSegments <= 2)) {
			// the app needs at least two path elements
			monitor.failed("Cannot open a top level folder. It needs to be at least two levels."); //$NON-NLS-1$
			return;
		}

		String appPath = null;
		String appName = null;
		if (isFolder)
		{
			appPath = userPath.removeLastSegments(1).toOSString();
			appName = userPath.segment(numSegments - 1);
		}
		else
		{
			appPath = userPath.removeLastSegments(2).toOSString();
			appName = userPath.segment(numSegments - 2) + "/" + userPath.segment(numSegments - 1); //$NON-NLS-1$
		}

		String appSuffix = ""; //$NON-NLS-1$
		if (autoIncrement)
		{
			// Counts per context, starting at 0. Repeated calls with context "app" give "app0",
			// "app1", "app2".
			Long id = appIndex.remove(context);
			id = id != null ? Long.valueOf(id + 1) : Long.valueOf(0);
			appIndex.put(context, id);
			appSuffix = id.toString();
		}
		final String finalContext = context + appSuffix;
		final String finlaFolder = appPath;
		final String finalApp = appName;

		
		startAppServer(new IRequestMonitor(){
			public void done(Object result)
			{
				WebAppInfo webApp = new WebAppInfo(finlaFolder, finalContext);
				GuiComposerWebServer.getInstance().addApp(webApp);
				int port = GCServerInfo.getInstance().getPort();
				String uri = "http://127.0.0.1:" + port + "/gc/" + finalContext + "/" + finalApp; //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
				GCAppStartupReturnInfo returnInfo = new GCAppStartupReturnInfo(webApp, uri); 
				monitor.done(returnInfo);
			}

			public void failed(String errorMsg)
			{
				monitor.failed(errorMsg);				
			}});		
	}
	

	public synchronized void removeFolder(GCAppStartupReturnInfo appStartupInfo)
	{
		GuiComposerWebServer.getInstance().removeApp(appStartupInfo.getWebAppInfo());
	}

	

	private boolean appWebServerStarted = false;
	private String appWebServerFalure = null;

	/**
	 * Only the first call starts the server. Later calls answer at once with the stored failure,
	 * or done(null) when none is stored. They do not wait for a start that is still running.
	 */
	public synchronized void startAppServer(final IRequestMonitor monitor)
	{
		if (appWebServerStarted)
		{
			if (appWebServerFalure != null)
				monitor.failed(appWebServerFalure);
			else
				monitor.done(null);
			return;
		}
		// Set before the thread starts so that a second call cannot start another server. It is
		// never reset, so a failed start is not retried.
		appWebServerStarted = true;

		final Runnable task = new Runnable()
		{
			public void run()
			{
				try
				{
					if (!GCServerInfo.getInstance().hasPort())
					{
						appWebServerFalure = "There is no available port.";
						monitor.failed(appWebServerFalure);
						return;
					}
					
					WebBindingRegistry webBindingRegistry = new WebBindingRegistry();
					GuiComposerWebServer.getInstance().start(GCServerInfo.getInstance().getStartupInfo(), null, new GCLibData().getLibInfo(), webBindingRegistry);
				}
				catch (Exception e)
				{
					// Kept so that later callers receive the same failure message.
					appWebServerFalure = e.getMessage();
					monitor.failed(appWebServerFalure);
					return;
				}
				monitor.done(null);
			}
		};

		// The monitor of the first call is answered on this new thread, not on the caller's.
		new Thread(task).start();
	}
}
