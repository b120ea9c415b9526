/*
 * Collects the on-disk locations of a fixed list of library plugins when an instance is
 * constructed, and keeps a WebLibInfo for each one found. A name whose folder cannot be resolved
 * is skipped.
 */
package com.ti.gui.composer.common.internal;

import com.ti.gui.composer.webserver.internal.WebLibInfo;

import java.net.URL;
import java.util.ArrayList;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
import org.osgi.framework.Bundle;

public class GCLibData
{
	private ArrayList<WebLibInfo> libInfo = new ArrayList<WebLibInfo>();
	
	public GCLibData()
	{
		// The libPluginName initializer runs before this constructor body even though it is
		// written below it.
		for (String pluginName: libPluginName)
		{
			String libFolder = getFolderInPlugin(pluginName);
			if (libFolder != null)
				libInfo.add(new WebLibInfo(pluginName, libFolder));
		}
	}
	
	private String[] libPluginName =
	{ "davinci.dojo_1_8", //$NON-NLS-1$
		"davinci.gc_1_0", //$NON-NLS-1$
		"davinci.gc_1_1", //$NON-NLS-1$
		"davinci.gc_1_2", //$NON-NLS-1$
		"davinci.gc_1_5", //$NON-NLS-1$
		"davinci.dojo_1_7", //$NON-NLS-1$
		"davinci.gc_0_9", //$NON-NLS-1$
	};

	public ArrayList<WebLibInfo> getLibInfo()
	{
		return libInfo;
	}

	/**
	 * Tries, in order: the installed bundle's root as a file path; in a deployment,
	 * install/plugins/id; in development mode, id beside this common plugin's folder. Only the
	 * first of these tests that the plugin exists. Any Throwable gives null.
	 */
	private static String getFolderInPlugin(String id)
	{
		try
		{
			IPath pluginFolderPath = null;
			Bundle bundle = Platform.getBundle(id);
			if (bundle != null)
			{
				URL entry = bundle.getEntry("/"); //$NON-NLS-1$
				entry = FileLocator.toFileURL(entry);
				pluginFolderPath = new Path(entry.getPath());
				return pluginFolderPath.toOSString();
			}
			if (!Platform.inDevelopmentMode())
			{
				Location location = Platform.getInstallLocation();
				URL installURL = FileLocator.toFileURL(location.getURL());
				String installPath = installURL.getPath();
				pluginFolderPath = new Path(installPath).append("plugins"); //$NON-NLS-1$
				return pluginFolderPath.append(id).toOSString();
			}
			// In development mode, look next to this plugin's folder
			bundle = Platform.getBundle(GCCommonPlugin.PLUGIN_ID);
			URL entry = bundle.getEntry("/"); //$NON-NLS-1$
			entry = FileLocator.toFileURL(entry);
			pluginFolderPath = new Path(entry.getPath()).removeLastSegments(1);
			return pluginFolderPath.append(id).toOSString();
		}
		catch (Throwable e)
		{
			// fail
		}
		return null;
	}
}
