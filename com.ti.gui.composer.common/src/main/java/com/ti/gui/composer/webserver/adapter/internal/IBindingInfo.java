package com.ti.gui.composer.webserver.adapter.internal;

import java.util.Map;

/**
 * One binding of a page: a widget property tied to a server bind.
 */
public interface IBindingInfo
{
	/**
	 * Name of the server bind that the widget property is tied to.
	 */
	String getServerBindName();

	String getWidgetId();

	String getPropertyName();

	Map<String, Object> getOptions();
}
