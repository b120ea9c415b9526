// Stand-in for CCS scripting's com.ti.ccstudio.scripting.ui.view.impl.Editor: the script object over a
// workbench editor part.
package com.ti.ccstudio.scripting.ui.view.impl;

import com.ti.ccstudio.scripting.gss.impl.WorkbenchWindow;
import com.ti.ccstudio.scripting.ui.view.IEditor;

import org.eclipse.ui.IEditorPart;

public class Editor implements IEditor
{
   private final IEditorPart editorPart;

   public Editor(IEditorPart editorPart, WorkbenchWindow window)
   {
      this.editorPart = editorPart;
   }

   public IEditorPart getEditorPart()
   {
      return editorPart;
   }
}
