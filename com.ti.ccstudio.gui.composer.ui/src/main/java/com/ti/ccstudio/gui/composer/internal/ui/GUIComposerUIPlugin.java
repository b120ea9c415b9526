/*
 * Plugin activator that keeps a static handle to the running instance, reads its debug flag and
 * prepares browser preferences when the singleton initializes, and clears the handle on dispose.
 * It also starts the shared application web server and, once the server reports it is up,
 * registers the installed web apps and the preview workspace with it. The static log helpers and
 * getBundleContext go through the handle, so they rely on singletonInit having run and
 * singletonDispose not yet.
 */
package com.ti.ccstudio.gui.composer.internal.ui;

import com.ti.common.ui.BaseTIUIPlugin;
import com.ti.gui.composer.common.GCInitData;
import com.ti.gui.composer.common.internal.GCServerInfo;
import com.ti.gui.composer.common.internal.ui.GCUIUtils;
import com.ti.gui.composer.webserver.adapter.IRequestMonitor;
import com.ti.gui.composer.webserver.internal.GuiComposerWebServer;
import com.ti.gui.composer.webserver.internal.WebAppInfo;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.service.datalocation.Location;
import org.osgi.framework.BundleContext;

public class GUIComposerUIPlugin extends BaseTIUIPlugin
{
    public static final String PLUGIN_ID = "com.ti.ccstudio.gui.composer.ui"; //$NON-NLS-1$

    /**
     * Set in singletonInit: true only when the debug option PLUGIN_ID + "/debug" is exactly the
     * string true, so a missing option gives false.
     */
    public static boolean DEBUG;

    // The shared instance
    private static GUIComposerUIPlugin plugin;

    @Override
    protected void singletonInit()
    {
        // Assigned before anything else so getDefault() already returns this instance during the
        // preference step below.
        plugin = this;
        DEBUG = "true".equals( //$NON-NLS-1$
                Platform.getDebugOption(PLUGIN_ID + "/debug")); //$NON-NLS-1$
        ensureMozillaPreferences();
    }

    @Override
    protected void singletonDispose()
    {
        // From here on getDefault() returns null, so the static log methods would throw
        // NullPointerException if called.
        plugin = null;
    }

    private void ensureMozillaPreferences()
    {
        try
        {
            GCUIUtils.ensureMozillaPreferences();
        }
        catch (Throwable t)
        {
            // Any Throwable, errors included, is logged so a preference problem does not abort
            // plugin initialization.
            log(t);
        }
    }

    private String composePrefString(String preference, String value)
    {
        StringBuilder s = new StringBuilder(100);
        s.append("user_pref(\""); //$NON-NLS-1$
        s.append(preference);
        s.append("\", \""); //$NON-NLS-1$
        s.append(value);
        s.append("\");"); //$NON-NLS-1$
        s.append(GCUIUtils.NEWLINE);
        return s.toString();
    }

    /**
     * Returns the shared instance.
     */
    public static GUIComposerUIPlugin getDefault()
    {
        return plugin;
    }

    public static void log(String msg, Throwable t)
    {
        getDefault().doLog(msg, t);
    }

    public static void log(Throwable t)
    {
        getDefault().doLog(t);
    }

    /**
     * Start the application server
     *
     * @param monitor
     *        monitor to notify when process is done
     */
    public synchronized void startAppServer(final IRequestMonitor monitor)
    {
        // The caller's monitor is wrapped so web apps are registered only after the server has
        // started; a failure message is passed straight through and nothing is registered.
        GCServerInfo.getInstance().startAppServer(new IRequestMonitor()
        {

            @Override
            public void failed(String errorMsg)
            {
                monitor.failed(errorMsg);
            }

            @Override
            public void done(Object result)
            {
                // Each install is served from its folder under its name; the server's result
                // object is dropped and the caller gets done(null) once registration finishes.
                for (GCInitData.WebAppInstall app : GCInitData.getInstance().getWebAppInstalls())
                {
                    WebAppInfo webAppInfo = new WebAppInfo(app.getFolder(), app.getName());
                    GuiComposerWebServer.getInstance().addApp(webAppInfo);
                }

                IPath previewPath = GUIComposerUIPlugin.this.getMaqettaWorkspace();
                if (previewPath != null)
                {
                    WebAppInfo webAppInfo = new WebAppInfo(previewPath.toOSString(),
                            GUIComposerUIPlugin.this.getMaqettaPreviewContext());
                    GuiComposerWebServer.getInstance().addApp(webAppInfo);
                }

                monitor.done(null);
            }
        });
    }

    public String getPreviewURL(String filePath)
    {
        // Returns null until the server has a port, so callers must cope with no preview URL.
        if (!GCServerInfo.getInstance().hasPort())
        {
            return null;
        }

        String port = new Integer(GCServerInfo.getInstance().getPort()).toString();
        String gc = GCServerInfo.getInstance().getContextName();
        String preview = getMaqettaPreviewContext();

        return new StringBuilder("http://127.0.0.1:").append(port).append("/") //$NON-NLS-1$//$NON-NLS-2$
                .append(gc).append("/").append(preview).append("/").append(filePath).toString(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public IPath getMaqettaWorkspace()
    {
        /*
         * Allows an explicit workspace location, passed as a system property, to override the default
         */
        IPath ws = null;
        // A GUIComposerWS system property, when set, is used as the workspace path as is, without
        // checking that it exists.
        String wsOverride = System.getProperty("GUIComposerWS"); //$NON-NLS-1$
        if (wsOverride != null)
        {
            ws = new Path(wsOverride);
        }

        /*
         * If no explicit workspace location got set, build the default
         */
        if (ws == null)
        {
            try
            {
                final String MAQETTA_WORKSAPCE = ".GUIComposerWS"; //$NON-NLS-1$
                Location userLoc = Platform.getInstanceLocation();
                // The instance location URL is converted to a file URL so its path is usable on
                // disk, then .GUIComposerWS is appended; any failure is logged and null is
                // returned, which startAppServer and MaqettaLoader both check.
                ws = new Path(FileLocator.toFileURL(userLoc.getURL()).getPath())
                        .append(MAQETTA_WORKSAPCE);
            }
            catch (Exception e)
            {
                GUIComposerUIPlugin.log(e);
            }
        }
        return ws;
    }

    private String getMaqettaPreviewContext()
    {
        return "maqetta_preview"; //$NON-NLS-1$
    }

    /**
     * Simple Helper
     *
     * @return - the plugin bundle context or null
     */
    public static BundleContext getBundleContext()
    {
        // Null before singletonInit or after singletonDispose.
        if (plugin == null)
        {
            return null;
        }
        return plugin.getBundle().getBundleContext();
    }

}
