package com.ti.gui.composer.webserver.internal;

import com.ti.gui.composer.webserver.adapter.internal.IBindingInfo;
import com.ti.gui.composer.webserver.adapter.internal.IBindingRegistry;
import com.ti.gui.composer.webserver.adapter.internal.IServerFileOperations;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * The requests of the web server.
 * <p>
 * The binding protocol: a page calls the server with one JSON object per call, POSTed to /binding:
 * <code>{"call":"createSession","bindings":[binding...]}</code> (answered with <code>{"session":id}</code>),
 * and with <code>"session":id</code>: <code>setInitInfo</code> <code>{"info":{"href":url}}</code>,
 * <code>addBindings</code> <code>{"bindings":[...]}</code>, <code>enableBindings</code>
 * <code>{"enable":bool,"bindings":[...]}</code>, <code>onValueChanged</code>
 * <code>{"widgetId","propertyName","value"}</code>, <code>executeOperation</code>
 * <code>{"name","arguments","requestId"}</code>, <code>removeSession</code>. A binding is
 * <code>{"widgetId","propertyName","serverBindName","options":{...}}</code>.
 * The page receives the server's calls by GET /binding?session=id, which waits for them and answers
 * a JSON array of them (see ClientSession).
 * </p>
 * <p>
 * Uploads: POST /upload?name=file&amp;storageType=0|1 with the file as the body; answered with
 * <code>{"name":stored name}</code>, or status 413 with the message when the storage quota is exceeded.
 * </p>
 */
class WebServerServlet extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	// how long a GET /binding waits for calls to the page
	static long POLL_SECONDS = 20;

	private final GuiComposerWebServer server;
	/**
	 * Concurrent map: requests run on several threads, and createSession iterates over it while
	 * other requests put and remove.
	 */
	private final Map<String, ClientSession> sessions = new ConcurrentHashMap<String, ClientSession>();

	WebServerServlet(GuiComposerWebServer server)
	{
		this.server = server;
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException
	{
		String path = req.getPathInfo();
		if ("/binding".equals(path)) //$NON-NLS-1$
		{
			// String.valueOf turns a missing parameter into the text "null", so get never receives
			// a null key, which ConcurrentHashMap rejects with an exception.
			ClientSession session = sessions.get(String.valueOf(req.getParameter("session"))); //$NON-NLS-1$
			if (session == null)
				resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			else
				reply(resp, HttpServletResponse.SC_OK, session.take(POLL_SECONDS).toString());
			return;
		}
		// Null when the path lies in no served folder; serveFile then gives false.
		File file = server.toLocalFile(path);
		if (file != null && file.isDirectory())
		{
			// a folder answers with its page, as a web server's welcome file
			if (!path.endsWith("/")) //$NON-NLS-1$
				resp.sendRedirect(req.getRequestURI() + "/"); //$NON-NLS-1$
			else if (!serveFile(new File(file, "index.html"), resp)) //$NON-NLS-1$
				resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		if (serveFile(file, resp))
			return;
		// Mappers are asked in order and the first non-null answer wins.
		for (IResourceMapper mapper : server.mappers)
		{
			ResourceMapInfo info = mapper.getResourceMapInfo(req.getRequestURI());
			if (info != null)
			{
				// The app is added before the redirect so its URI is served when the client
				// follows it.
				if (info.app != null)
					server.addApp(info.app);
				if (info.uri != null)
					resp.sendRedirect(info.uri);
				else if (!serveFile(server.toLocalFile(path), resp))
					resp.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
		}
		resp.sendError(HttpServletResponse.SC_NOT_FOUND);
	}

	private boolean serveFile(File file, HttpServletResponse resp) throws IOException
	{
		// Folders and absent files give false, so the caller can try the next source.
		if (file == null || !file.isFile())
			return false;
		resp.setContentType(getServletContext().getMimeType(file.getName()));
		resp.setContentLengthLong(file.length());
		Files.copy(file.toPath(), resp.getOutputStream());
		return true;
	}

	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException
	{
		String path = req.getPathInfo();
		if ("/binding".equals(path)) //$NON-NLS-1$
			call(new JSONObject(new JSONTokener(req.getReader())), req.getRemoteAddr(), resp);
		else if ("/upload".equals(path)) //$NON-NLS-1$
			upload(req, resp);
		else
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
	}

	private void call(JSONObject msg, String remoteAddress, HttpServletResponse resp) throws IOException
	{
		IBindingRegistry registry = server.registry;
		String call = msg.getString("call"); //$NON-NLS-1$
		JSONObject answer = new JSONObject();
		if ("createSession".equals(call)) //$NON-NLS-1$
		{
			// the sessions of pages that stopped fetching their calls, closed without removeSession
			for (ClientSession old : sessions.values())
				if (System.currentTimeMillis() - old.lastTake > 3 * POLL_SECONDS * 1000 && sessions.remove(old.id, old))
					registry.removeSession(old.id);
			ClientSession session = new ClientSession(server, registry.getUniqueSessionId(), remoteAddress);
			sessions.put(session.id, session);
			// serverListener is set only after this returns. The id reaches the page only in the
			// answer, so no call can use the session earlier.
			session.serverListener = registry.createSession(session.id, bindings(msg), session);
			answer.put("session", session.id); //$NON-NLS-1$
			reply(resp, HttpServletResponse.SC_OK, answer.toString());
			return;
		}
		// optString gives "" when the page sends no session, which finds nothing and answers 404.
		ClientSession session = sessions.get(msg.optString("session")); //$NON-NLS-1$
		if (session == null)
		{
			resp.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		switch (call)
		{
			case "setInitInfo": //$NON-NLS-1$
				@SuppressWarnings("unchecked")
				Map<String, Object> info = (Map<String, Object>) toJava(msg.getJSONObject("info")); //$NON-NLS-1$
				// The href is kept on the session; it is null when info has none.
				session.href = (String) info.get("href"); //$NON-NLS-1$
				registry.setInitInfo(session.id, info);
				break;
			case "addBindings": //$NON-NLS-1$
				registry.addBindings(session.id, bindings(msg));
				break;
			case "enableBindings": //$NON-NLS-1$
				registry.enableBindings(session.id, msg.getBoolean("enable"), bindings(msg)); //$NON-NLS-1$
				break;
			case "onValueChanged": //$NON-NLS-1$
				session.serverListener.onValueChanged(msg.getString("widgetId"), msg.getString("propertyName"), //$NON-NLS-1$ //$NON-NLS-2$
						toJava(msg.opt("value"))); //$NON-NLS-1$
				break;
			case "executeOperation": //$NON-NLS-1$
				session.serverListener.executeOperation(msg.getString("name"), toJava(msg.opt("arguments")), //$NON-NLS-1$ //$NON-NLS-2$
						msg.optString("requestId")); //$NON-NLS-1$
				break;
			case "removeSession": //$NON-NLS-1$
				// The session leaves the map first, so its pending GETs and later calls get 404.
				sessions.remove(session.id);
				registry.removeSession(session.id);
				break;
			default:
				// Unknown calls answer 400 with plain text instead of the JSON answer.
				reply(resp, HttpServletResponse.SC_BAD_REQUEST, "Unknown call " + call); //$NON-NLS-1$
				return;
		}
		reply(resp, HttpServletResponse.SC_OK, answer.toString());
	}

	private void upload(HttpServletRequest req, HttpServletResponse resp) throws IOException
	{
		IServerFileOperations files = server.registry.getServerFileOperations();
		String type = req.getParameter("storageType"); //$NON-NLS-1$
		// Defaults to 0. WebServerTest shows 0 stored under temporary_files and 1 under
		// persistent_files. A non-numeric value throws NumberFormatException.
		int storageType = type != null ? Integer.parseInt(type) : 0;
		// The quota is checked against the declared Content-Length before the body is read; the
		// servlet API gives -1 when it is unknown.
		if (!files.ensureQuota(storageType, req.getContentLengthLong()))
		{
			reply(resp, HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE, "The file exceeds the server's storage quota."); //$NON-NLS-1$
			return;
		}
		// A one-element array acts as an out parameter for the failure text.
		String[] error = new String[1];
		String name = files.uploadFile(req.getInputStream(), req.getParameter("name"), storageType, error); //$NON-NLS-1$
		if (name == null)
			reply(resp, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "The file was not stored. " + error[0]); //$NON-NLS-1$
		else
			reply(resp, HttpServletResponse.SC_OK, new JSONObject().put("name", name).toString()); //$NON-NLS-1$
	}

	private static void reply(HttpServletResponse resp, int status, String text) throws IOException
	{
		resp.setStatus(status);
		// The type is chosen by the first character: JSON answers start with { or [, and the error
		// messages start with a letter.
		resp.setContentType(text.startsWith("{") || text.startsWith("[") ? "application/json;charset=utf-8" : "text/plain;charset=utf-8"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		resp.getWriter().write(text);
	}

	private static ArrayList<IBindingInfo> bindings(JSONObject msg)
	{
		ArrayList<IBindingInfo> list = new ArrayList<IBindingInfo>();
		JSONArray array = msg.optJSONArray("bindings"); //$NON-NLS-1$
		// A missing "bindings" gives an empty list.
		for (int i = 0; array != null && i < array.length(); i++)
		{
			JSONObject o = array.getJSONObject(i);
			list.add(new BindingInfo((String) toJava(o.opt("widgetId")), (String) toJava(o.opt("propertyName")), //$NON-NLS-1$ //$NON-NLS-2$
					(String) toJava(o.opt("serverBindName")), toJava(o.opt("options")))); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return list;
	}

	/**
	 * JSON to the plain Java values of the bindings: objects to maps, arrays to ArrayList, decimals to Double.
	 */
	static Object toJava(Object json)
	{
		if (json instanceof JSONObject)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (String key : ((JSONObject) json).keySet())
				map.put(key, toJava(((JSONObject) json).get(key)));
			return map;
		}
		if (json instanceof JSONArray)
		{
			ArrayList<Object> list = new ArrayList<Object>();
			for (Object o : (JSONArray) json)
				list.add(toJava(o));
			return list;
		}
		// Decimals that org.json keeps as BigDecimal become Double. Integers pass through
		// unchanged.
		if (json instanceof BigDecimal)
			return ((BigDecimal) json).doubleValue();
		// JSONObject.NULL, and also null from opt on an absent key, both become null.
		return JSONObject.NULL.equals(json) ? null : json;
	}
}
