/*
 * Finds the folders that hold web apps and exposes them through a lazily built singleton. On the
 * first getInstance call, the constructor resolves two folders. The read-only webapps folder is
 * next to the plugins in development mode, otherwise one level above the install location. The
 * read-write folder is in the shared temporary area. Each resolved folder is wrapped in a
 * WebAppInstall named "webapp0" or "webapp1". The gc.webApp system property selects one app inside
 * the read-only folder and is kept only if it names an existing directory there.
 */
package com.ti.gui.composer.common;

import com.ti.common.core.CoreUtils;
import com.ti.gui.composer.common.internal.ErrorReporter;
import com.ti.gui.composer.common.internal.GCCommonPlugin;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
import org.osgi.framework.Bundle;

/**
 * Capture GC initialization data from the environment.
 * 
 */
public class GCInitData
{
	/**
	 * Name of the system property that selects the app folder inside the read-only webapps folder.
	 */
	private static final String WEB_APP = "gc.webApp";  //$NON-NLS-1$
	private static final String WEB_APPS = "webapps";  //$NON-NLS-1$
	/**
	 * The constructor appends 0 for the read-only install and 1 for the read-write install.
	 */
	private static final String WEB_APP_NAME_BASE = "webapp";  //$NON-NLS-1$
	
	/**
	 * Pairs an install name with its folder path; the constructor is package-private, so instances
	 * come from this package.
	 */
	public static class WebAppInstall
	{
		private String name;  
		private String folder;  
		WebAppInstall(String name, String folder)
		{
			this.name = name;
			this.folder = folder;
		}
		public String getName()
		{
			return name;
		}
		public String getFolder()
		{
			return folder;
		}
	}
	
    /**
     * Builds the string pluginsFolder/id/path without checking that it exists, and returns null if
     * the plugins folder could not be found. Example: with install /opt/gc in a deployment, id "x"
     * and path "a" give /opt/gc/plugins/x/a. In development mode the plugins folder comes from
     * this common plugin's own bundle, not from the bundle named by id.
     */
    public static String getFolderInPlugin(String id, String path)
    {
    	
    	
    	String ret = null;
    	
    	IPath pluginFolderPath = null;

    	// This code is used when running from the IDE in development mode.
		if (Platform.inDevelopmentMode())
		{
			try
			{
				Bundle bundle = Platform.getBundle(GCCommonPlugin.PLUGIN_ID);
				URL entry = bundle.getEntry("/"); //$NON-NLS-1$
				entry = FileLocator.toFileURL(entry);
				// The bundle root converted to a file URL is this plugin's folder; dropping its
				// last segment gives the folder that holds its sibling plugins.
				pluginFolderPath = new Path(entry.getPath()).removeLastSegments(1);
			}
			catch (Throwable e)
			{
				// fail
			}
		}
		else
		// This code is used in deployments.
		{
			try
			{
		    	Location location = Platform.getInstallLocation();
				URL installURL = FileLocator.toFileURL(location.getURL());

		    	String installPath = installURL.getPath();
			   
				pluginFolderPath = new Path(installPath).append("plugins");  //$NON-NLS-1$
			}
			catch (Throwable e)
			{
				// fallback works fine
			}
		}
    	
		if (pluginFolderPath != null)
		{
			IPath folder = pluginFolderPath.append(id).append(new Path(path));
			ret = folder.toOSString();
		}    	
        return ret;
    }
	

    // In development mode use the webapps folder next to the com.ti.backplane plugin,
    // otherwise the webapps folder one level above the install location (created if missing).
    private String getReadOnlyWebAppsFolder()
    {
    	// this code is used in the IDE
		if (Platform.inDevelopmentMode())
		{
			String programPluginPath = getFolderInPlugin("com.ti.backplane", "/"); //$NON-NLS-1$  //$NON-NLS-2$
			// Turns pluginsFolder/com.ti.backplane into pluginsFolder/webapps; if that folder is
			// missing, execution falls through to the deployment lookup below, even in development
			// mode.
			IPath path = new Path(programPluginPath).removeLastSegments(1).append(WEB_APPS);
			if (path.toFile().exists())
				return path.toOSString();
		}

		// this code is used in deployments.
		try
		{
	    	Location location = Platform.getInstallLocation();
			URL installURL = FileLocator.toFileURL(location.getURL());

	    	String installPath = installURL.getPath();
		   
	    	IPath pathGuiComposer = new Path(installPath);   

	    	// go up one level from the install location
	    	IPath path = pathGuiComposer.removeLastSegments(1).append(WEB_APPS);
	    	
			// If the folder is missing and cannot be created, the method returns null and the
			// constructor then creates no read-only install.
			if (!path.toFile().exists())
	    		if (!path.toFile().mkdirs())
	    			return null;

			return path.toOSString();
		}
		catch (IOException e)
		{
			// fallback works fine
		}
		return null;
    }

    // These folders live in the shared temporary file area
    // E.g. C:\Users\<user>\SharedTempFiles\com.ti.gui.composer_5\.WebApp
    // The first instance creates the directory.
    private String getReadWriteWebAppsFolder()
    {
    	try 
    	{
    		CoreUtils coreUtils = CoreUtils.instance();
    		// Fixed subfolder of the shared temporary area, so separate instances share one
    		// read-write folder; any exception yields null.
    		IPath path = coreUtils.getSharedTemporaryFileDir().append(".WebApp"); //$NON-NLS-1$
    		if (!path.toFile().exists())
    		    if (!path.toFile().mkdirs())
    			   return null;
    		return path.toOSString(); 	    		
    	}
    	catch (Exception e)
    	{
    		return null;
    	}    	
    }
    
    
    WebAppInstall webAppInstallReadOnly;
    WebAppInstall webAppInstallReadWrite;
    private String initFailMessage;
    private String webAppName;
    
	private static GCInitData instance;
	
	/**
	 * Example: with gc.webApp=demo and read-only folder /opt/webapps, /opt/webapps/demo must be a
	 * directory. Otherwise checkFile reports the problem on stderr and webAppName is cleared. Each
	 * install field stays null when its folder could not be resolved.
	 */
	private GCInitData()
	{		
		String webAppDirPath = getReadOnlyWebAppsFolder();
		
		if (webAppDirPath != null)
		{
	    	webAppName = System.getProperty(WEB_APP);
			if (webAppName != null)
			{
				String webAppPath = new File(webAppDirPath, webAppName).getAbsolutePath();
				if (!checkFile(webAppPath, webAppName, false))
					webAppName = null;
			}
		}
		
		if (webAppDirPath != null)
		{
        	String name = WEB_APP_NAME_BASE + new Integer(0).toString();
        	webAppInstallReadOnly = new WebAppInstall(name, webAppDirPath);
		}

		String writePath = getReadWriteWebAppsFolder();
		if (writePath != null)
		{
        	String name = WEB_APP_NAME_BASE + new Integer(1).toString();
        	webAppInstallReadWrite = new WebAppInstall(name, writePath);			
		}
	}
	
	/**
	 * Return the singleton
	 * 
	 * @return the instance
	 */
	synchronized public static GCInitData getInstance()
	{
		// Synchronized so that concurrent first callers build only one instance.
		if (instance == null)
			instance = new GCInitData();
		return instance;
	}
	

	/**
	 * Reports on stderr and returns false when the value is null or empty, does not exist, or is
	 * the wrong kind; file=true requires a regular file, false requires a directory.
	 */
	private boolean checkFile(String propValue, String propName, boolean file)
	{
		if (propValue == null || propValue.length() == 0)
	    {
			ErrorReporter.report(propName+" not specified."); //$NON-NLS-1$
			return false;
	    }
			
	    File f = new File(propValue);
	    if (!f.exists())
	    {
			ErrorReporter.report(propValue + " does not exits."); //$NON-NLS-1$
			return false;
	    }
	    if (file && !f.isFile())
	    {
			ErrorReporter.report(propValue + " is not a file."); //$NON-NLS-1$
			return false;
	    }
	    if (!file && !f.isDirectory())
	    {
			ErrorReporter.report(propValue + " is not a folder."); //$NON-NLS-1$
			return false;
	    }
	    return true;
	}

	
	/**
	 * @return the read-only  webAppInstall
	 */
	public WebAppInstall getReadOnlyWebAppInstall()
	{
		return webAppInstallReadOnly;
	}
	
	/**
	 * @return the read/write  webAppInstall
	 */
	public WebAppInstall getReadWriteWebAppInstall()
	{
		return webAppInstallReadWrite;
	}

	/**
	 * Holds zero to two entries, read-only first, and is empty when neither folder was resolved.
	 */
	public WebAppInstall[] getWebAppInstalls()
	{
		ArrayList<WebAppInstall> list = new ArrayList<WebAppInstall>();
		if (webAppInstallReadOnly != null)
			list.add(webAppInstallReadOnly);
		if (webAppInstallReadWrite != null)
			list.add(webAppInstallReadWrite);
		return list.toArray(new WebAppInstall[0]);
	}
	
	public String getWebAppName()
	{
		return webAppName;
	}
	
	/**
	 * Resolves the read-only folder again on each call instead of using the stored install, so in
	 * a deployment it may create that folder.
	 */
	public String getWebAppFolder()
	{
		String appsFolder = getReadOnlyWebAppsFolder();
		String appName = getWebAppName();
		if (appsFolder == null || appName == null)
			return null;
		else
		{
	    	return new Path(appsFolder).append(appName).toOSString();
		}
	}

	/**
	 * @return initialization failure message
	 */
	public String initFaileMessage()
	{
		return initFailMessage;
	}
}
