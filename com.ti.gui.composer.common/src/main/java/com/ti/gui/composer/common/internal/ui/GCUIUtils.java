package com.ti.gui.composer.common.internal.ui;

/**
 * User interface helpers of the common plug-in.
 */
public class GCUIUtils
{
	/**
	 * The platform's line separator, read once when the class loads.
	 */
	public static final String NEWLINE = System.getProperty("line.separator"); //$NON-NLS-1$

	/**
	 * Prepares the preferences of the Mozilla (XULRunner) browser profile. The SWT of this IDE has no
	 * Mozilla browser (its Browser is WebKit or Edge), so there is no profile to prepare.
	 */
	public static void ensureMozillaPreferences()
	{
	}
}
