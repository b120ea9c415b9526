package com.ti.gui.composer.webserver.adapter.internal;

/**
 * Receives the changes of a group of widgets at once.
 */
public interface IGroupChangeListener
{
	/**
	 * All changes of the group arrive together in one call.
	 */
	void onMultipleValuesChanged(IWidgetValueChange[] changes);
}
