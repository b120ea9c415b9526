package com.ti.gui.composer.common.internal.ui;

/**
 * The user interface side of the common plug-in. GUI Composer's pages first ran in XULRunner;
 * here they run in SWT's Browser.
 */
public class GCCommonUIPlugin
{
	/**
	 * Returns whether the XULRunner (Mozilla) browser is available.
	 */
	public static boolean isXULRunnerAvaliable()
	{
		// this SWT has no Mozilla browser (see GCUIUtils): the TI browser plug-in's browser is used
		return false;
	}
}
