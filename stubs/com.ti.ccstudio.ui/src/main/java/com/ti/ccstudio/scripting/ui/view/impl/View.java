// Stand-in for CCS scripting's com.ti.ccstudio.scripting.ui.view.impl.View: the script object over a
// workbench view part.
package com.ti.ccstudio.scripting.ui.view.impl;

import com.ti.ccstudio.scripting.gss.impl.WorkbenchWindow;
import com.ti.ccstudio.scripting.ui.view.IView;

import org.eclipse.ui.IViewPart;

public class View implements IView
{
   private final IViewPart viewPart;

   public View(IViewPart viewPart, WorkbenchWindow window)
   {
      this.viewPart = viewPart;
   }

   public IViewPart getPlatformView()
   {
      return viewPart;
   }
}
