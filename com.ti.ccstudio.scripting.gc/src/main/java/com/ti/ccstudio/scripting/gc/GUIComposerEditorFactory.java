/*
 * Opens the GUI Composer designer editor in the active workbench page and wraps the opened editor
 * part as a scriptable editor. An id other than the designer id, or a window with no active page,
 * gives null.
 */
package com.ti.ccstudio.scripting.gc;

import com.ti.ccstudio.gui.composer.internal.ui.Messages;
import com.ti.ccstudio.gui.composer.internal.ui.browser.DesignerBrowserPartInput;
import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gc.view.IGUIComposer;
import com.ti.ccstudio.scripting.gc.view.impl.GUIComposer;
import com.ti.ccstudio.scripting.gss.impl.WorkbenchWindow;
import com.ti.ccstudio.scripting.ui.IEditorFactory;
import com.ti.ccstudio.scripting.ui.IWorkbenchWindow;
import com.ti.ccstudio.scripting.ui.UIScripting;
import com.ti.ccstudio.scripting.ui.view.IEditor;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class GUIComposerEditorFactory implements IEditorFactory {

	@Override
	public IEditor createEditor(String id, IWorkbenchWindow iWbWindow) throws ScriptingException
	{
		if (IGUIComposer.ID.equals(id))
		{
			// The cast expects the scripting window to be the WorkbenchWindow implementation,
			// because only that type exposes the platform window; any other IWorkbenchWindow fails
			// with ClassCastException.
			WorkbenchWindow wbWindow = (WorkbenchWindow)iWbWindow;
			IWorkbenchPage page = wbWindow.getPlatformWorkbenchWindow().getActivePage();
			if (page != null)
			{
				try
				{
					final DesignerBrowserPartInput dbInput = new DesignerBrowserPartInput(
							Messages.appDesigner_label);

					// The requested id also serves as the platform editor id.
					IEditorPart editorPart = page.openEditor(dbInput, id);
					return new GUIComposer(editorPart);
				}
				catch (PartInitException e)
				{
					// The platform failure is passed to UIScripting.throwException; if that call
					// returns, control falls through to the null return.
					UIScripting.throwException(e);
				}
			}
		}
		return null;
	}
}
