/*
 * Wraps the application browser view part as a scripting view. Its embedded browser is exposed as
 * a scripting web browser control, which is built on first request and then reused.
 */
package com.ti.ccstudio.scripting.gc.view.impl;

import com.ti.ccstudio.gui.composer.internal.ui.browser.ApplicationBrowserViewPart;
import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gc.view.IGCApplicationView;
import com.ti.ccstudio.scripting.gss.impl.WorkbenchWindow;
import com.ti.ccstudio.scripting.ui.control.IWebBrowser;
import com.ti.ccstudio.scripting.ui.control.impl.WebBrowser;
import com.ti.ccstudio.scripting.ui.view.impl.View;

import org.eclipse.ui.IViewPart;

public class GCApplicationView extends View implements IGCApplicationView {

	/**
	 * Null until getControl is first called; from then on it holds the same wrapper.
	 */
	private IWebBrowser browser;
	
	public GCApplicationView(IViewPart viewPart)
	{
		super(viewPart, new WorkbenchWindow(viewPart));
	}

	@Override
	public IWebBrowser getControl() throws ScriptingException
	{
		if (this.browser == null)
		{
			// The cast expects the platform view to be an ApplicationBrowserViewPart; any other
			// part fails with ClassCastException.
			ApplicationBrowserViewPart browserPart = (ApplicationBrowserViewPart)this.getPlatformView();
			this.browser = new WebBrowser(browserPart.getBrowser(), this);
		}
		return this.browser;
	}
}
