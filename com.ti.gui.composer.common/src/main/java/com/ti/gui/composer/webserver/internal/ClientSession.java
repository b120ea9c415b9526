package com.ti.gui.composer.webserver.internal;

import com.ti.gui.composer.webserver.adapter.internal.IClientInfo;
import com.ti.gui.composer.webserver.adapter.internal.IClientInfoProvider;
import com.ti.gui.composer.webserver.adapter.internal.IClientListener;
import com.ti.gui.composer.webserver.adapter.internal.IGroupChangeListener;
import com.ti.gui.composer.webserver.adapter.internal.IServerListener;
import com.ti.gui.composer.webserver.adapter.internal.IWidgetValueChange;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A page's session: queues the server's calls to the page, one JSON object each,
 * <code>{"call":name, argument name:value...}</code>, until the page fetches them:
 * <code>onValueChanged</code> <code>{"widgetId","propertyName","value"}</code> (plus <code>"attributes"</code>
 * when given), <code>onStatusChanged</code> <code>{"widgetId","propertyName","statusType","statusMessage"}</code>,
 * <code>onMultipleValuesChanged</code> <code>{"changes":[{"widgetId","propertyId","value"}...]}</code>,
 * <code>onOperationCompleted</code> <code>{"requestId","result"}</code>, <code>requestWidgetConnect</code>
 * <code>{"widgetId","propertyName"}</code>.
 */
class ClientSession implements IClientListener, IGroupChangeListener, IClientInfoProvider, IClientInfo
{
	final String id;
	IServerListener serverListener;
	// the page's URL
	String href;
	private final GuiComposerWebServer server;
	private final String remoteAddress;
	private final LinkedBlockingQueue<JSONObject> calls = new LinkedBlockingQueue<JSONObject>();
	// when the page last fetched its calls; a closed page stops fetching them
	volatile long lastTake = System.currentTimeMillis();

	ClientSession(GuiComposerWebServer server, String id, String remoteAddress)
	{
		this.server = server;
		this.id = id;
		this.remoteAddress = remoteAddress;
	}

	/**
	 * Waits up to the given time for calls to the page and returns them.
	 */
	JSONArray take(long seconds)
	{
		JSONArray array = new JSONArray();
		// Set before and after the wait, so a page held in a long poll still counts as fetching.
		lastTake = System.currentTimeMillis();
		try
		{
			// Waits only for the first call, then drains the rest without waiting, so one fetch
			// returns every pending call in order. A timeout or interrupt yields an empty array.
			JSONObject first = calls.poll(seconds, TimeUnit.SECONDS);
			if (first != null)
			{
				ArrayList<JSONObject> rest = new ArrayList<JSONObject>();
				calls.drainTo(rest);
				array.put(first).putAll(rest);
			}
		}
		catch (InterruptedException e)
		{
			// Restores the interrupt flag; calls not yet taken stay queued.
			Thread.currentThread().interrupt();
		}
		lastTake = System.currentTimeMillis();
		return array;
	}

	private void send(String call, Object... namesAndValues)
	{
		JSONObject msg = new JSONObject().put("call", call); //$NON-NLS-1$
		// Names and values alternate and names must be Strings; an odd count throws.
		for (int i = 0; i < namesAndValues.length; i += 2)
			msg.put((String) namesAndValues[i], json(namesAndValues[i + 1]));
		calls.add(msg);
	}

	/**
	 * Wraps a value for JSON, which has no NaN or infinity: such numbers go as null, as a browser's
	 * JSON.stringify sends them.
	 */
	private static Object json(Object value)
	{
		// Maps become objects with stringified keys, and putOpt drops null entries. Collections
		// and arrays, including primitive arrays, become JSON arrays.
		if (value instanceof Map)
		{
			JSONObject o = new JSONObject();
			((Map<?, ?>) value).forEach((k, v) -> o.putOpt(String.valueOf(k), v == null ? null : json(v)));
			return o;
		}
		if (value instanceof Collection)
			value = ((Collection<?>) value).toArray();
		if (value != null && value.getClass().isArray())
		{
			JSONArray a = new JSONArray();
			for (int i = 0; i < Array.getLength(value); i++)
				a.put(json(Array.get(value, i)));
			return a;
		}
		// For example, Double.NaN or an infinite Float goes as null; every other value goes
		// through JSONObject.wrap.
		boolean finite = !(value instanceof Double || value instanceof Float) || Double.isFinite(((Number) value).doubleValue());
		return finite ? JSONObject.wrap(value) : JSONObject.NULL;
	}

	public void onValueChanged(String widgetId, String propertyName, Object newValue)
	{
		send("onValueChanged", "widgetId", widgetId, "propertyName", propertyName, "value", newValue); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	public void onValueChanged(String widgetId, String propertyName, Object newValue, Map<String, Object> attributes)
	{
		send("onValueChanged", "widgetId", widgetId, "propertyName", propertyName, "value", newValue, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"attributes", attributes); //$NON-NLS-1$
	}

	public void onOperationCompleted(String requestId, Object result)
	{
		send("onOperationCompleted", "requestId", requestId, "result", result); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public void onStatusChanged(String widgetId, String propertyName, String statusType, String statusMessage)
	{
		send("onStatusChanged", "widgetId", widgetId, "propertyName", propertyName, "statusType", statusType, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"statusMessage", statusMessage); //$NON-NLS-1$
	}

	public void requestWidgetConnect(String widgetId, String propertyName)
	{
		send("requestWidgetConnect", "widgetId", widgetId, "propertyName", propertyName); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public void onMultipleValuesChanged(IWidgetValueChange[] changes)
	{
		JSONArray array = new JSONArray();
		for (IWidgetValueChange c : changes)
			array.put(new JSONObject().put("widgetId", c.getWidgetId()).put("propertyId", c.getPropertyId()) //$NON-NLS-1$ //$NON-NLS-2$
					.put("value", json(c.getValue()))); //$NON-NLS-1$
		send("onMultipleValuesChanged", "changes", array); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Maps an application path, /&lt;context name&gt;/&lt;application context&gt;/&lt;App&gt;/..., to the
	 * application's local folder &lt;application folder&gt;/&lt;App&gt;. Any other path is taken relative to the
	 * folder of the page's own application.
	 */
	public String resolveAppPath(String appPath)
	{
		// Query and fragment are cut off. "+" is encoded first so URLDecoder keeps it as a plus
		// rather than a space. For example, "/ctx/apps/My+App/a%20b?v=1" becomes
		// "/ctx/apps/My+App/a b".
		String path = URLDecoder.decode(appPath.replaceFirst("[?#].*", "").replace("+", "%2B"), StandardCharsets.UTF_8); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		String prefix = "/" + server.contextName + "/"; //$NON-NLS-1$ //$NON-NLS-2$
		// Matches the prefix and two segments. With context name "ctx", "/ctx/apps/Demo/x.html"
		// matches "/ctx/apps/Demo", which maps to the folder of "apps" plus "Demo".
		Matcher app = Pattern.compile("^" + Pattern.quote(prefix) + "[^/]+/[^/]+").matcher(path); //$NON-NLS-1$ //$NON-NLS-2$
		if (app.find())
		{
			File folder = server.toLocalFile(app.group());
			return folder != null ? folder.getPath() : null;
		}
		// Other paths resolve against the application of the page's href. The recursive call gets
		// a path under the prefix, so it recurses no deeper. Without an href, or for a prefixed
		// path that did not match, the result is null.
		int page = href != null && !path.startsWith(prefix) ? href.indexOf(prefix) : -1;
		String pageApp = page != -1 ? resolveAppPath(href.substring(page)) : null;
		return pageApp != null ? new File(pageApp, path).getPath() : null;
	}

	public IClientInfo getClientInfo()
	{
		return this;
	}

	public boolean isLocalAddress()
	{
		try
		{
			return InetAddress.getByName(remoteAddress).isLoopbackAddress();
		}
		catch (IOException e)
		{
			// An address that cannot be resolved counts as not local.
			return false;
		}
	}
}
