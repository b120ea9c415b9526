/*
 * Brings up the embedded Maqetta server and reports when it answers. Class initialization reads
 * the ping timeout, schedules a background job that starts the servlet, Jetty and Maqetta bundles
 * and then records the Jetty host, port and URL in static fields, and prepares the workspace
 * directory and Maqetta system properties. init then polls that host and port from another job
 * until the server responds or the timeout passes, and tells the caller's monitor the outcome. All
 * state is static, and the initializer calls GUIComposerUIPlugin.getDefault(), so the class must
 * be loaded only while that plugin is active.
 */
package com.ti.ccstudio.gui.composer.internal.ui;

import com.ti.gui.composer.common.internal.GCUtils;
import com.ti.gui.composer.webserver.adapter.IRequestMonitor;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

/**
 *
 * Maqetta Server Loader
 */
@SuppressWarnings("nls")
public class MaqettaLoader
{

    /**
     * Created lazily by getInstance; the instance holds no state of its own.
     */
    private static MaqettaLoader INSTANCE;

    // Max 30 seconds is the default
    private static int serverPingTimeout;

    /**
     * Set from the result of the last ping job; once true, init reports done immediately without
     * pinging.
     */
    private static boolean started;
    private static final IPath maqettaWorkspacePath;
    /**
     * host and port stay null until the bundle loader job has run, and the ping loop does not ping
     * while either is null.
     */
    private static String host;
    private static Integer port;
    private static String url;

    static
    {
        // Timeout in milliseconds: a MaqettaServerPingTimeout value of 5000 gives five seconds,
        // and a non-numeric value makes parseInt throw during class initialization.
        String timeout = System.getProperty("MaqettaServerPingTimeout"); //$NON-NLS-1$
        if (timeout != null)
        {
            serverPingTimeout = Integer.parseInt(timeout);
        }
        else
        {
            serverPingTimeout = 30 * 1000;
        }

        // Set before the bundles load so Jetty writes its log to standard error.
        System.setProperty("org.eclipse.jetty.util.log.class", "org.eclipse.jetty.util.log.StdErrLog");
        // Only schedules the job, so the code below runs before the bundles are started and host,
        // port and url are filled in later.
        loadMaqettaBundles();

        maqettaWorkspacePath = GUIComposerUIPlugin.getDefault().getMaqettaWorkspace();
        if (maqettaWorkspacePath == null)
        {
            GUIComposerUIPlugin.log("Can not created default Maqetta workspace", null);
        }
        else
        {
            File workspaceDir = maqettaWorkspacePath.toFile();

            if (!workspaceDir.exists())
            {
                // Missing directories, parents included, are created before the path is handed to
                // Maqetta.
                workspaceDir.mkdirs();
            }

            System.setProperty("maqetta.baseDirectory", maqettaWorkspacePath.toOSString());
            System.setProperty("loginUrl", "/maqetta/welcome");
            // turn off caching
            System.setProperty("maqetta.cacheLevel", "0");
            System.setProperty("maqetta.localInstall", "true");

            try
            {
                Bundle bundle = GUIComposerUIPlugin.getDefault().getBundle();
                URL url = bundle.getEntry("MaqettaConfigFiles");
                // toFileURL turns the bundle entry URL into a file URL so the config files can be
                // read from disk; a failure is logged and leaves both config properties unset.
                url = FileLocator.toFileURL(url);

                IPath path = new Path(url.getPath());

                System.setProperty("orion.core.configFile", path.append("maqetta.conf")
                        .toPortableString());
                System.setProperty("maqetta.siteConfigDirectory",
                        path.append("siteConfig").toPortableString());

            }
            catch (Exception e)
            {
                GUIComposerUIPlugin.log(e);
            }
        }
    }

    public static MaqettaLoader getInstance()
    {
        if (MaqettaLoader.INSTANCE == null)
        {
            MaqettaLoader.INSTANCE = new MaqettaLoader();
        }
        return MaqettaLoader.INSTANCE;
    }

    public static IPath getMaqettaWorkspacePath()
    {
        return maqettaWorkspacePath;
    }

    public static String getMaqettaURL()
    {
        return MaqettaLoader.url;
    }

    /**
     * Starts the Maqetta Server
     *
     * @param monitor
     *        the monitor
     */
    public synchronized void init(final IRequestMonitor monitor)
    {
        if (!MaqettaLoader.started)
        {
            // Waiting for Maqetta to start so do it asynch
            new Job("Pinging Maqetta Server")
            {

                @Override
                protected IStatus run(IProgressMonitor progress)
                {
                    boolean responded = false;
                    long start = System.currentTimeMillis();
                    do
                    {
                        // Until the loader job has set host and port, passes only sleep, so a slow
                        // bundle start counts against the timeout.
                        if (MaqettaLoader.host != null && MaqettaLoader.port != null)
                        {
                            responded = GCUtils.ping(MaqettaLoader.host, MaqettaLoader.port);
                        }
                        try
                        {
                            // Each pass waits 50 ms, so the default 30000 ms timeout allows
                            // roughly 600 passes at most; interruptions are ignored and do not end
                            // the wait.
                            Thread.sleep(50);
                        }
                        catch (InterruptedException e)
                        {
                            // Ignore interrupted exception
                        }
                    }
                    while (!responded
                            && (System.currentTimeMillis() - start < MaqettaLoader.serverPingTimeout));
                    if (responded)
                    {
                        monitor.done(null);
                    }
                    else
                    {
                        monitor.failed("Maqetta server not responding");
                    }
                    // Recorded after the monitor is notified; a failed attempt leaves started
                    // false so the next init call pings again.
                    MaqettaLoader.started = responded;
                    // The job returns OK either way; the outcome reaches the caller only through
                    // the monitor.
                    return Status.OK_STATUS;
                }

            }.schedule();
        }
        else
        {
            monitor.done(null);
        }
    }

    private static void loadMaqettaBundles()
    {
        new Job("Maqetta Bundler Loader")
        {

            {
                // A system job, so it is not shown to the user as running work.
                this.setSystem(true);
            }

            @Override
            protected IStatus run(IProgressMonitor progress)
            {
                try
                {
                    // Each bundle is started transiently, so the start is not remembered across
                    // restarts; only the Jetty HTTP bundle uses the persistent default start.
                    Platform.getBundle("javax.servlet").start(Bundle.START_TRANSIENT);
                    Platform.getBundle("maqetta.core.server").start(Bundle.START_TRANSIENT);
                    Platform.getBundle("maqetta.core.server.standalone").start(
                            Bundle.START_TRANSIENT);
                    Platform.getBundle("maqetta.core.client").start(Bundle.START_TRANSIENT);
                    Platform.getBundle("org.apache.commons.io").start(Bundle.START_TRANSIENT);
                    Platform.getBundle("org.apache.commons.fileupload").start(
                            Bundle.START_TRANSIENT);
                    Platform.getBundle("org.eclipse.core.runtime").start(Bundle.START_TRANSIENT);
                    Platform.getBundle("org.eclipse.core.contenttype").start(Bundle.START_TRANSIENT);
                    Platform.getBundle("org.eclipse.core.jobs").start(Bundle.START_TRANSIENT);
                    Platform.getBundle("org.eclipse.equinox.common").start(Bundle.START_TRANSIENT);
                    Platform.getBundle("org.eclipse.equinox.app").start(Bundle.START_TRANSIENT);
                    Platform.getBundle("org.eclipse.equinox.http.jetty").start();
                    Platform.getBundle("org.eclipse.equinox.http.registry").start(
                            Bundle.START_TRANSIENT);
                    Platform.getBundle("org.eclipse.equinox.http.servlet").start(
                            Bundle.START_TRANSIENT);
                    Platform.getBundle("org.eclipse.equinox.preferences").start(
                            Bundle.START_TRANSIENT);
                    Platform.getBundle("org.eclipse.equinox.registry").start(Bundle.START_TRANSIENT);
                    Platform.getBundle("org.eclipse.equinox.security").start(Bundle.START_TRANSIENT);
                    Platform.getBundle("org.eclipse.osgi.services").start(Bundle.START_TRANSIENT);
                    Platform.getBundle("org.eclipse.jetty.server").start(Bundle.START_TRANSIENT);

                    // get the host and port to ping
                    MaqettaLoader.port = Integer.parseInt(System
                            .getProperty("org.eclipse.equinox.http.jetty.http.port"));
                    MaqettaLoader.host = System.getProperty("org.eclipse.equinox.http.jetty.http.host");
                    MaqettaLoader.url = "http://" + MaqettaLoader.host + ":" + MaqettaLoader.port + "/maqetta";

                    System.out.println("Maqetta server started: "+MaqettaLoader.url );
                }
                catch (BundleException e)
                {
                    // A bundle that fails to start skips the remaining bundles and the host and
                    // port lookup, so a later init waits out the timeout and reports failure.
                    GUIComposerUIPlugin.log("Failed to load Maqetta bundles.", e);
                }
                return Status.OK_STATUS;
            }

        }.schedule();
    }
}
