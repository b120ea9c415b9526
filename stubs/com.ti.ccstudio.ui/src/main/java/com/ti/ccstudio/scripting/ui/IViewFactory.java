// Stand-in for CCS scripting's com.ti.ccstudio.scripting.ui.IViewFactory: makes the script object of a
// view (contributed as <viewFactory class=".."/> to com.ti.ccstudio.ui.scriptingFactories).
package com.ti.ccstudio.scripting.ui;

import com.ti.ccstudio.scripting.ui.view.IView;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;

public interface IViewFactory
{
   /** Gives the script object of the view part, or null when the id is not this factory's. */
   IView createView(IViewPart viewPart, String id, String name, IWorkbenchWindow window);

   /** Opens the view part itself, or gives null to let the workbench open it. */
   IViewPart createPlatformViewPart(IWorkbenchPage page, String id, String name, int state);
}
