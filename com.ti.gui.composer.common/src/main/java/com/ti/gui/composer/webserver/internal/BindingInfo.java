/*
 * Immutable holder of one binding that WebServerServlet.bindings parses from a page's JSON and
 * passes to the registry.
 */
package com.ti.gui.composer.webserver.internal;

import com.ti.gui.composer.webserver.adapter.internal.IBindingInfo;

import java.util.Map;

/**
 * One binding sent by a page.
 */
class BindingInfo implements IBindingInfo
{
	private final String widgetId;
	private final String propertyName;
	private final String serverBindName;
	private final Map<String, Object> options;

	@SuppressWarnings("unchecked")
	BindingInfo(String widgetId, String propertyName, String serverBindName, Object options)
	{
		this.widgetId = widgetId;
		this.propertyName = propertyName;
		this.serverBindName = serverBindName;
		// Options comes from toJava: a JSON object arrives as a HashMap, a missing or null one as
		// null; any other value, such as a string, makes this cast throw ClassCastException.
		this.options = (Map<String, Object>) options;
	}

	public String getServerBindName()
	{
		return serverBindName;
	}

	public String getWidgetId()
	{
		return widgetId;
	}

	public String getPropertyName()
	{
		return propertyName;
	}

	public Map<String, Object> getOptions()
	{
		return options;
	}
}
