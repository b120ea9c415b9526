// Stand-in for CCS scripting's com.ti.ccstudio.scripting.ui.IEditorFactory: makes the script object of
// an editor (contributed as <editorFactory class=".."/> to com.ti.ccstudio.ui.scriptingFactories).
package com.ti.ccstudio.scripting.ui;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.ui.view.IEditor;

public interface IEditorFactory
{
   /** Opens the editor of this id and gives its script object, or null when the id is not this factory's. */
   IEditor createEditor(String id, IWorkbenchWindow window) throws ScriptingException;
}
