package com.ti.gui.composer.common.internal;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.eclipse.core.runtime.FileLocator;

// Provides the URIs of the web pages bundled with the plug-in
public class WebContent {

	private static WebContent instance = null; // The single web content instance
	private HashMap<String, String> cache = new HashMap<String, String>(); // Holds the web content resources

	/**
	 * Creates the singleton instance if necessary and returns it.
	 */
	public static synchronized WebContent getInstance() {
		if (instance == null) {
			instance = new WebContent();
		}
		return instance;
	}

	/**
	 * Creates the web content object.
	 */
	private WebContent() {
	}

	/**
	 * Returns the Progress Page URI with the given message
	 * 
	 * @param message
	 *            the message that will be shown on the progress page
	 * @return the Progress Page URI
	 */
	public String getProgressURI(String message) {
		// URLEncoder writes spaces as '+', which means space only in form data; %20 works in any
		// URI part. A literal '+' is already encoded as %2B, so every remaining '+' is a space.
		// Example: "a b+c" becomes "a%20b%2Bc".
		return getURI("progress.html") + "?status=" + URLEncoder.encode(message, StandardCharsets.UTF_8).replaceAll("\\+", "%20");
	}

	/**
	 * Returns the Error Page URI with the given message
	 * 
	 * @param message
	 *            the message that will be shown on the error page
	 * @return the Error Page URI
	 */
	public String getErrorURI(String message) {
		return getURI("error_message.html") + "?status=" + URLEncoder.encode(message, StandardCharsets.UTF_8).replaceAll("\\+", "%20");
	}

	/**
	 * Returns the Preview Video URI with the given src msg
	 * 
	 * @param message
	 *            the source that will be shown on the preview page
	 * @return the Preview Video URI
	 */
	public String getPreviewURI(String message) {
		return getURI("preview.html") + "?src=" + URLEncoder.encode(message, StandardCharsets.UTF_8).replaceAll("\\+", "%20");
	}	
	/**
	 * Returns the Common Pages URI with the given type and message
	 * 
	 * @param type
	 *            the type for common page
	 * @param message
	 *            the message that will be shown on the common page
	 * @return the Common Pages URI
	 */
	public String getCommonPagesURI(String type, Object message) {
		// An unknown type, or a message that is not a String, yields about:blank.
		if ("progress".equals(type) && message instanceof String)
			return getProgressURI((String) message);
		if ("error".equals(type) && message instanceof String)
			return getErrorURI((String) message);
		if ("preview".equals(type) && message instanceof String)
			return getPreviewURI((String) message);
		else
			return "about:blank";
	}
	
	/**
	 * Returns the web content resource URI.
	 * 
	 * @param resource
	 *            the resource to return the URI for
	 * @return the URI for the contents of the file
	 */
	private String getURI(String resource) {
		// Each resource is resolved once, and later calls reuse the stored string.
		if (cache.get(resource) == null) {
			URL url = GCCommonPlugin.getDefault().getBundle().getEntry("WebContents/" + resource);
			try {
				// If this fails, the bundle entry URL is kept, and it is cached and returned
				// unchanged.
				url = FileLocator.toFileURL(url);
			} catch (IOException e) {
				GCCommonPlugin.log(e);
			}
			String value = url.toExternalForm().replaceFirst("file:/", "file:///");
			cache.put(resource, value);
		}
		return cache.get(resource);
	}

	/**
	 * Returns the xulrunner error page URI
	 * 
	 * @return the error page URI
	 */
	public String getXULRunnerErrorURI() {
		return getURI("xulrunner_error.html");
	}
}
