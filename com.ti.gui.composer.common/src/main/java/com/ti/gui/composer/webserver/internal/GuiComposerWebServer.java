package com.ti.gui.composer.webserver.internal;

import com.ti.gui.composer.webserver.adapter.internal.IBindingRegistry;
import com.ti.gui.composer.webserver.adapter.internal.IStartupInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jetty.ee8.servlet.ServletContextHandler;
import org.eclipse.jetty.ee8.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

/**
 * GUI Composer's web server, on the Jetty that the IDE carries. It serves
 * <ul>
 * <li>each application folder at /&lt;context name&gt;/&lt;application context&gt;/&lt;path&gt;, and the
 * library plug-ins the same way under their plug-in ids,</li>
 * <li>other URIs through the registered resource mappers,</li>
 * <li>the binding protocol of the pages at /binding and their uploads at /upload (see WebServerServlet).</li>
 * </ul>
 */
public class GuiComposerWebServer
{
	private static GuiComposerWebServer instance;

	String contextName;
	IBindingRegistry registry;
	// application context -> application; the last one added to a context is served
	final Map<String, WebAppInfo> apps = new ConcurrentHashMap<String, WebAppInfo>();
	final List<IResourceMapper> mappers = new CopyOnWriteArrayList<IResourceMapper>();

	public static synchronized GuiComposerWebServer getInstance()
	{
		// Lazily created; synchronized so only one instance is made.
		if (instance == null)
			instance = new GuiComposerWebServer();
		return instance;
	}

	/**
	 * Starts listening; the server is ready when this returns.
	 * 
	 * @param host the address to listen on, null for every address
	 */
	public synchronized void start(IStartupInfo info, String host, ArrayList<WebLibInfo> libs, IBindingRegistry registry) throws Exception
	{
		this.contextName = info.getContextName();
		this.registry = registry;
		for (WebLibInfo lib : libs)
			addApp(new WebAppInfo(lib.folder, lib.pluginId));
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost(host);
		connector.setPort(info.getPort());
		server.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		// One servlet takes every path; WebServerServlet does the routing.
		context.addServlet(new ServletHolder(new WebServerServlet(this)), "/*"); //$NON-NLS-1$
		server.setHandler(context);
		server.start();
	}

	public void addApp(WebAppInfo app)
	{
		// A later app with the same context replaces the earlier one.
		apps.put(app.context, app);
	}

	public void removeApp(WebAppInfo app)
	{
		// Removes only if the context still maps to this app, so removing a replaced app leaves
		// its successor served.
		apps.remove(app.context, app);
	}

	public void addResourceMapper(IResourceMapper mapper)
	{
		mappers.add(mapper);
	}

	public void removeResourceMapper(IResourceMapper mapper)
	{
		mappers.remove(mapper);
	}

	/**
	 * Maps /&lt;context name&gt;/&lt;application context&gt;/&lt;path&gt; to &lt;application folder&gt;/&lt;path&gt;.
	 * 
	 * @return the local file, or null when no application serves the path
	 */
	File toLocalFile(String path)
	{
		String prefix = "/" + contextName + "/"; //$NON-NLS-1$ //$NON-NLS-2$
		if (path == null || !path.startsWith(prefix))
			return null;
		// For example, "/ctx/apps/Demo/index.html" gives ["apps", "Demo/index.html"], that is,
		// "Demo/index.html" in the folder of "apps". "/ctx/apps" has no second part and gives
		// null.
		String[] parts = path.substring(prefix.length()).split("/", 2); //$NON-NLS-1$
		WebAppInfo app = apps.get(parts[0]);
		if (app == null || parts.length < 2)
			return null;
		return new File(app.folder, parts[1]);
	}
}
