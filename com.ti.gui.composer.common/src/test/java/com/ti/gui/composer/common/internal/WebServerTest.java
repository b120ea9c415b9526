package com.ti.gui.composer.common.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ti.backplane.bind.AbstractBindAction;
import com.ti.backplane.bind.AbstractBindFactory;
import com.ti.backplane.bind.AbstractBindValue;
import com.ti.backplane.bind.IBind;
import com.ti.backplane.bind.IFinishedWithResult;
import com.ti.backplane.bind.IStatus;
import com.ti.binding.program.internal.DSSessionManager;
import com.ti.binding.program.internal.model.ProgramModel;
import com.ti.debug.engine.sim.SimTarget;
import com.ti.gui.composer.webserver.adapter.IRequestMonitor;
import com.ti.gui.composer.webserver.adapter.internal.IClientListener;
import com.ti.gui.composer.webserver.adapter.internal.IServerListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The web server through GCServerInfo, GuiComposerWebServer and WebBindingRegistry, as a page would use them.
 */
public class WebServerTest
{
	/**
	 * As a class rule the folder exists before startServer runs and is deleted after the last
	 * test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Set once by startServer; http() prefixes relative URIs with it.
	 */
	static int port;

	/**
	 * Target name used both to build the simulated target and to start and activate its debug
	 * session.
	 */
	static final String CPU = "XDS110_0/CPU1";

	/** The data model "test": every name is a Long variable (42 at first), "times" multiplies "x" by its "factor". */
	public static class TestModel extends AbstractBindFactory
	{
		@Override
		protected IBind createNewBind(String uri)
		{
			// Any name but "times" becomes a fresh Long value of 42, so "x" and "x.$min" both
			// start at 42.
			if (!"times".equals(uri))
				return new AbstractBindValue(this, 42L, Long.class);
			return new AbstractBindAction(this)
			{
				public void run(Object arguments, IFinishedWithResult completion)
				{
					IStatus[] status = new IStatus[1];
					Long factor = (Long) getParameter(arguments, "factor", Long.class, status);
					// Multiplies the current "x" by the factor argument: after w2 writes 50 and
					// the page passes factor 2, the result is 100.
					completion.done(status[0], (Long) ((AbstractBindValue) getBinding("x")).getValue() * factor);
				}
			};
		}
	}

	@BeforeClass
	public static void startServer() throws Exception
	{
		// Set ahead of startAppServer so the storage settings exist before the server starts.
		System.setProperty("serverTemporaryStorage", "clear");
		System.setProperty("serverPermanentStorage", "1");
		// the extension registry that the IDE would have, contributing the models "test" and "pm"
		final Object token = new Object();
		// The token is the registry's master token; addContribution below must pass the same
		// object.
		final IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
		// A default registry provider can be set only once per VM, so this setup must run only
		// once.
		RegistryFactory.setDefaultRegistryProvider(() -> registry);
		// Declaring the point "datamodel" under contributor com.ti.backplane gives it the id
		// com.ti.backplane.datamodel that the extension names; it maps "test" to TestModel and
		// "pm" to ProgramModel.
		String xml = "<plugin><extension-point id=\"datamodel\" name=\"d\"/><extension point=\"com.ti.backplane.datamodel\">"
				+ "<datamodel name=\"test\" class=\"" + TestModel.class.getName() + "\"/>"
				+ "<datamodel name=\"pm\" class=\"" + ProgramModel.class.getName() + "\"/></extension></plugin>";
		registry.addContribution(new ByteArrayInputStream(xml.getBytes()), ContributorFactorySimple.createContributor("com.ti.backplane"),
				false, null, null, token);

		CompletableFuture<Object> started = new CompletableFuture<Object>();
		GCServerInfo.getInstance().startAppServer(monitor(started));
		// A failure reported through the monitor surfaces here as ExecutionException, and a start
		// slower than 20 seconds as TimeoutException, either failing the whole class.
		started.get(20, TimeUnit.SECONDS);
		// Read only after the start completes, when the chosen port is known.
		port = GCServerInfo.getInstance().getPort();
	}

	/**
	 * Adapts the server's callback to a future: done completes it with the result, and failed
	 * completes it exceptionally so get throws.
	 */
	static IRequestMonitor monitor(final CompletableFuture<Object> result)
	{
		return new IRequestMonitor()
		{
			public void done(Object r)
			{
				result.complete(r);
			}

			public void failed(String errorMsg)
			{
				result.completeExceptionally(new Exception(errorMsg));
			}
		};
	}

	static GCAppStartupReturnInfo addFolder(File folder) throws Exception
	{
		CompletableFuture<Object> added = new CompletableFuture<Object>();
		// Hosted under context "TiRex" with auto-increment on;
		// startsOnAFreePortAndAddsAndRemovesFolders expects the numbered form, such as
		// /gc/TiRex0/App.
		GCServerInfo.getInstance().addFolder(folder.getPath(), "TiRex", true, monitor(added));
		return (GCAppStartupReturnInfo) added.get(20, TimeUnit.SECONDS);
	}

	/** Returns the status, a space and the body of the answer. */
	static String http(String method, String uri, String body) throws Exception
	{
		// URIs returned by addFolder are absolute and used as they are; plain paths go to this
		// server's port.
		HttpURLConnection c = (HttpURLConnection) new URL(uri.startsWith("http") ? uri : "http://127.0.0.1:" + port + uri).openConnection();
		c.setRequestMethod(method);
		if (body != null)
		{
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/octet-stream");
			c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		}
		// For status 400 and above getInputStream throws, so the error stream is read; it can be
		// null when the answer has no body.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		// For example "404 " plus the error page; callers strip the first four characters, relying
		// on a three-digit status.
		return c.getResponseCode() + " " + (in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
	}

	@Test
	public void servesAddedFolders() throws Exception
	{
		File page = new File(tmp.newFolder("apps", "Demo"), "app.html");
		Files.writeString(page.toPath(), "<html>demo</html>");
		// A single file can be added: its URI ends with its folder and file name.
		GCAppStartupReturnInfo app = addFolder(page);
		assertTrue(app.getURI().endsWith("/Demo/app.html"));
		assertEquals("200 <html>demo</html>", http("GET", app.getURI(), null));
		// A path under the context name that no application serves must answer 404.
		assertTrue(http("GET", "/gc/nothing/here.html", null).startsWith("404 "));
	}

	@Test
	public void startsOnAFreePortAndAddsAndRemovesFolders() throws Exception
	{
		// The server is expected to pick a free port within this range.
		assertTrue(port >= 7272 && port <= 7472);
		File app = tmp.newFolder("tirex", "App");
		Files.writeString(new File(app, "app.html").toPath(), "app");
		GCAppStartupReturnInfo handle = addFolder(app);
		assertTrue(handle.getURI().matches("http://127\\.0\\.0\\.1:" + port + "/gc/TiRex\\d+/App"));
		assertEquals("200 app", http("GET", handle.getURI() + "/app.html", null));
		Files.writeString(new File(app, "index.html").toPath(), "index");
		// The folder URI has no trailing slash, so the servlet redirects to it with one;
		// HttpURLConnection follows the redirect, and index.html is served.
		assertEquals("200 index", http("GET", handle.getURI(), null));
		GCServerInfo.getInstance().removeFolder(handle);
		// Once the folder is removed its files answer 404.
		assertTrue(http("GET", handle.getURI() + "/app.html", null).startsWith("404 "));
	}

	@Test
	public void uploadsWithinTheQuota() throws Exception
	{
		String root = new ServerFileOperations().getRootFolder();
		// fills the 1 MB quota of the persistent files
		Files.write(new File(root, "persistent_files/filler").toPath(), new byte[1024 * 1024]);
		// storageType 0 stores into temporary_files, which the filler does not touch, so this
		// upload fits.
		String stored = new JSONObject(http("POST", "/upload?name=data/log.txt&storageType=0", "hello").substring(4)).getString("name");
		// The stored name is 14 digits, an underscore and the given name with its slash replaced:
		// data/log.txt becomes <digits>_data_log.txt.
		assertTrue(stored.matches("\\d{14}_data_log\\.txt"));
		assertEquals("hello", Files.readString(new File(root, "temporary_files/" + stored).toPath()));
		// storageType 1 is the persistent storage the filler filled, so ensureQuota refuses and
		// the servlet answers 413 with its message.
		assertEquals("413 The file exceeds the server's storage quota.", http("POST", "/upload?name=x.txt&storageType=1", "hello"));
		// Removed so that later uploads to persistent storage are not refused.
		new File(root, "persistent_files/filler").delete();
	}

	/**
	 * JUnit builds a new instance for each test method, so every test starts with an empty inbox.
	 */
	ArrayList<JSONObject> inbox = new ArrayList<JSONObject>();

	JSONObject call(String sid, String call, Object... namesAndValues) throws Exception
	{
		// With sid null, org.json's put drops the key, so createSession is sent without a
		// "session" field.
		JSONObject msg = new JSONObject().put("call", call).put("session", sid);
		for (int i = 0; i < namesAndValues.length; i += 2)
			msg.put((String) namesAndValues[i], namesAndValues[i + 1]);
		String answer = http("POST", "/binding", msg.toString());
		// A failed call shows the whole answer as the assertion message.
		assertTrue(answer, answer.startsWith("200 "));
		// createSession answers {"session":id}; every other accepted call answers {}.
		return new JSONObject(answer.substring(4));
	}

	/** Waits for the page's next call with the name, for the widget. */
	JSONObject await(String sid, String call, String widgetId) throws Exception
	{
		// The deadline is checked only between polls, and each GET can block for POLL_SECONDS, so
		// a failing await may take longer than ten seconds.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end)
		{
			// Calls fetched by an earlier poll and not yet matched are searched first, so none are
			// lost between awaits.
			for (Iterator<JSONObject> i = inbox.iterator(); i.hasNext();)
			{
				JSONObject m = i.next();
				if (m.getString("call").equals(call) && (widgetId == null || widgetId.equals(m.get("widgetId"))))
				{
					i.remove();
					return m;
				}
			}
			// The GET blocks until calls arrive or the poll time ends, and then yields [].
			JSONArray calls = new JSONArray(http("GET", "/binding?session=" + sid, null).substring(4));
			for (int i = 0; i < calls.length(); i++)
				inbox.add(calls.getJSONObject(i));
		}
		throw new AssertionError(call + " " + widgetId + " not received; got " + inbox);
	}

	/**
	 * Each binding ties the widget's "value" property to the bind name, typed as long.
	 */
	static JSONObject binding(String widgetId, String bindName)
	{
		return new JSONObject().put("widgetId", widgetId).put("propertyName", "value").put("serverBindName", bindName)
				.put("options", new JSONObject().put("dataType", "long"));
	}

	@Test
	public void bindsWidgetsBothWays() throws Exception
	{
		JSONObject w1Binding = binding("w1", "test.x");
		// The "min" option makes w1 receive test.x.$min as property "value.$min", as asserted
		// below.
		w1Binding.getJSONObject("options").put("min", 3); // an attribute binding: widget.w1.value.$min to test.x.$min
		// The bind name is an expression that evaluates to positive infinity, bound as a double.
		JSONObject infinite = binding("infinite", "1.5 / 0");
		infinite.getJSONObject("options").put("dataType", "double");
		// The "bad" binding's expression is malformed and is expected to give the page an error
		// status.
		JSONArray bindings = new JSONArray().put(w1Binding).put(binding("w2", "test.x")).put(binding("bad", "test.x +")).put(infinite);
		String sid = call(null, "createSession", "bindings", bindings).getString("session");
		// The href lets the session resolve relative application paths against the application
		// /gc/TiRex0/App.
		call(sid, "setInitInfo", "info", new JSONObject().put("href", "http://127.0.0.1:" + port + "/gc/TiRex0/App/app.html"));
		// Both w1 and w2 receive the model's starting 42 once the session exists.
		assertEquals(42, await(sid, "onValueChanged", "w1").getLong("value"));
		// Changing the attribute on the server side must reach the page as a separate value
		// change.
		WebBindingRegistry.Testing.setValue("test.x.$min", 7L);
		JSONObject min = await(sid, "onValueChanged", "w1");
		assertEquals("value.$min", min.getString("propertyName"));
		assertEquals(7, min.getLong("value"));
		assertEquals("error", await(sid, "onStatusChanged", "bad").getString("statusType"));
		// JSON has no NaN or infinity: the page gets null
		assertTrue(await(sid, "onValueChanged", "infinite").isNull("value"));

		// Widget and property alone identify the binding to switch off.
		JSONArray w1 = new JSONArray().put(new JSONObject().put("widgetId", "w1").put("propertyName", "value"));
		call(sid, "enableBindings", "enable", false, "bindings", w1);
		// The page writes 50 to w2, which sets test.x; w1 is disabled and must not hear of it.
		call(sid, "onValueChanged", "widgetId", "w2", "propertyName", "value", "value", 50);
		call(sid, "executeOperation", "name", "test.times", "arguments", new JSONObject().put("factor", 2), "requestId", "r1");
		JSONObject done = await(sid, "onOperationCompleted", null);
		assertEquals("r1", done.getString("requestId"));
		// The completion carries an object whose "result" is 50 × 2 = 100.
		assertEquals(100, done.getJSONObject("result").getLong("result"));
		// Every call fetched while w1 was disabled is checked for an update to w1.
		for (JSONObject m : inbox)
			assertFalse("disabled w1 was updated", m.getString("call").equals("onValueChanged") && "w1".equals(m.get("widgetId")));
		call(sid, "enableBindings", "enable", true, "bindings", w1);
		// Enabling again sends w1 the value it missed.
		assertEquals(50, await(sid, "onValueChanged", "w1").getLong("value"));

		call(sid, "removeSession");
		// Once removed, the session is unknown to the servlet, so a poll answers 404.
		assertTrue(http("GET", "/binding?session=" + sid, null).startsWith("404 "));
	}

	// a page that is closed without removeSession stops fetching its calls, and its session goes
	@Test
	public void removesSessionsOfClosedPages() throws Exception
	{
		// Reflection is used because WebServerServlet is package-private; POLL_SECONDS is not
		// final, so it can be set.
		Field poll = Class.forName("com.ti.gui.composer.webserver.internal.WebServerServlet").getDeclaredField("POLL_SECONDS");
		poll.setAccessible(true);
		// With one second per poll, sessions whose last fetch is more than 3 × 1 × 1000 = 3000 ms
		// old count as closed.
		poll.setLong(null, 1);
		try
		{
			String closed = call(null, "createSession", "bindings", new JSONArray()).getString("session");
			// 3500 ms exceeds the 3000 ms limit, and the first session never polled, so it becomes
			// stale.
			Thread.sleep(3500);
			// Each createSession first sweeps stale sessions, removing the first one before this
			// one is created.
			String open = call(null, "createSession", "bindings", new JSONArray()).getString("session");
			assertTrue(http("GET", "/binding?session=" + closed, null).startsWith("404 "));
			// The new session waits up to one second and answers 200 with [].
			assertTrue(http("GET", "/binding?session=" + open, null).startsWith("200 "));
			call(open, "removeSession");
		}
		finally
		{
			// Restored so later tests wait the normal 20 seconds.
			poll.setLong(null, 20);
		}
	}

	// two calls creating the same session at once get one session
	@Test
	public void createsOneSessionForConcurrentCalls() throws Exception
	{
		// Uses a registry of its own, without HTTP, so the race is between the two createSession
		// calls alone.
		final WebBindingRegistry registry = new WebBindingRegistry();
		// A page that answers every call with null; the test only needs the same listener passed
		// twice.
		final IClientListener page = (IClientListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IClientListener.class }, (p, m, a) -> null);
		CompletableFuture<IServerListener> first = CompletableFuture.supplyAsync(() -> registry.createSession("s", page));
		IServerListener second = registry.createSession("s", page);
		// Both calls for id "s" must get the same server listener, not two sessions.
		assertSame(first.get(), second);
		registry.removeSession("s");
	}

	// bindings to the program model: pm.counter of a simulated target
	@Test
	public void bindsProgramModelVariables() throws Exception
	{
		File program = tmp.newFile("program.c");
		// The program defines counter as 42, the value both widgets must first receive.
		Files.writeString(program.toPath(), "int counter = 42;\n");
		SimTarget target = new SimTarget(CPU);
		target.loadProgram(program.getPath());
		DSSessionManager.getInstance().fireSessionStarted(target, CPU);
		// Starting and then activating the debug session gives the program model a target to read
		// from.
		DSSessionManager.getInstance().fireSessionActivated(target, CPU);
		JSONArray bindings = new JSONArray().put(binding("w1", "pm.counter")).put(binding("w2", "pm.counter"));
		String sid = call(null, "createSession", "bindings", bindings).getString("session");
		assertEquals(42, await(sid, "onValueChanged", "w1").getLong("value"));
		assertEquals(42, await(sid, "onValueChanged", "w2").getLong("value"));
		call(sid, "onValueChanged", "widgetId", "w1", "propertyName", "value", "value", 50);
		// A value written through w1 reaches the other widget bound to the same variable.
		assertEquals(50, await(sid, "onValueChanged", "w2").getLong("value"));
		call(sid, "removeSession");
	}
}
