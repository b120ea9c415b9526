// Stand-in for CCS scripting's com.ti.ccstudio.scripting.gss.impl.WorkbenchWindow: the script object
// over an Eclipse workbench window.
package com.ti.ccstudio.scripting.gss.impl;

import com.ti.ccstudio.scripting.ui.IWorkbenchWindow;

import org.eclipse.ui.IWorkbenchPart;

public class WorkbenchWindow implements IWorkbenchWindow
{
   private final org.eclipse.ui.IWorkbenchWindow window;

   public WorkbenchWindow(org.eclipse.ui.IWorkbenchWindow window)
   {
      this.window = window;
   }

   /** The window of the part. */
   public WorkbenchWindow(IWorkbenchPart part)
   {
      this(part.getSite().getWorkbenchWindow());
   }

   public org.eclipse.ui.IWorkbenchWindow getPlatformWorkbenchWindow()
   {
      return window;
   }
}
