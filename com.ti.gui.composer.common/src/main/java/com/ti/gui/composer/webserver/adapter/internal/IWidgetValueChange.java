package com.ti.gui.composer.webserver.adapter.internal;

/**
 * A new value of a widget property.
 */
public interface IWidgetValueChange
{
	String getWidgetId();

	/**
	 * ClientSession sends this as "propertyId", not "propertyName".
	 */
	String getPropertyId();

	Object getValue();
}
