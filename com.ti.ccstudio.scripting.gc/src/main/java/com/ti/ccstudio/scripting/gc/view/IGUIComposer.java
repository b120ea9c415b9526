package com.ti.ccstudio.scripting.gc.view;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.control.IWebBrowser;
import com.ti.ccstudio.scripting.ui.view.IEditor;

/**
 * Scripting editor for the designer browser part. GUIComposerEditorFactory opens an editor only
 * for this ID and wraps it in GUIComposer.
 */
public interface IGUIComposer extends IEditor {

	/**
	 * The identifier for the Designer Browser Part (value <code>"com.ti.ccstudio.gui.composer.ui.designerBrowser"</code>).
	 */
	public static final String ID = "com.ti.ccstudio.gui.composer.ui.designerBrowser";

	/**
	 * Returns the web browser presented by the designer part of this editor.
	 */
    public IWebBrowser getControl() throws ScriptingException;
    
	/**
	 * Returns the web browser presented by the preview part of this editor.
	 */
    public IWebBrowser getPreviewBrowser() throws ScriptingException;
}
