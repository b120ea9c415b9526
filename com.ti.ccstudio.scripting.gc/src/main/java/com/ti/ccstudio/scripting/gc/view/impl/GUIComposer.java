/*
 * Wraps the designer browser editor part as a scripting editor that exposes two embedded browsers,
 * designer and preview, as scripting web browser controls. Each wrapper is built from the editor
 * part on its first request and cached in its own field, so repeated calls return the same object.
 */
package com.ti.ccstudio.scripting.gc.view.impl;

import com.ti.ccstudio.gui.composer.internal.ui.browser.DesignerBrowserPart;
import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gc.view.IGUIComposer;
import com.ti.ccstudio.scripting.gss.impl.WorkbenchWindow;
import com.ti.ccstudio.scripting.ui.control.IWebBrowser;
import com.ti.ccstudio.scripting.ui.control.impl.WebBrowser;
import com.ti.ccstudio.scripting.ui.view.impl.Editor;

import org.eclipse.ui.IEditorPart;

public class GUIComposer extends Editor implements IGUIComposer {

	/**
	 * getControl fills this field and getPreviewBrowser fills the next one; both stay null until
	 * their first call.
	 */
	IWebBrowser designerBrowser;
	IWebBrowser previewBrowser;
	public GUIComposer(IEditorPart editorPart) {
		super(editorPart, new WorkbenchWindow(editorPart));
	}

	@Override
	public IWebBrowser getControl() throws ScriptingException {
		if (this.designerBrowser == null)
		{
			// The cast expects the constructor's editor part to be a DesignerBrowserPart; any
			// other part fails with ClassCastException.
			DesignerBrowserPart browserPart = (DesignerBrowserPart)this.getEditorPart();
			this.designerBrowser = new WebBrowser(browserPart.getDesignerBrowser(), this);
		}
		return this.designerBrowser;
	}
	
	@Override
	public IWebBrowser getPreviewBrowser() throws ScriptingException {
		if (this.previewBrowser == null)
		{
			DesignerBrowserPart browserPart = (DesignerBrowserPart)this.getEditorPart();
			this.previewBrowser = new WebBrowser(browserPart.getPreviewBrowser(), this);
		}
		return this.previewBrowser;
	}
}
