package com.ti.ccstudio.scripting.gc.view;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.control.IWebBrowser;
import com.ti.ccstudio.scripting.ui.view.IView;

/**
 * Scripting wrapper for the application browser view. GUIComposerViewFactory builds one for a view
 * part with this ID.
 */
public interface IGCApplicationView extends IView
{
	/**
	 * The identifier for the Application Browser View (value <code>"com.ti.ccstudio.gui.composer.ui.applicationBrowserViewPart"</code>).
	 */
	public static final String ID = "com.ti.ccstudio.gui.composer.ui.applicationBrowserViewPart";
	
	/**
	 * Returns the web browser presented by this view.
	 */
    public IWebBrowser getControl() throws ScriptingException;
}
