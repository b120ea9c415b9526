// Stand-in for CCS Resource Explorer's com.ti.ccstudio.resource.explorer.IWebAppDelegate: opens a
// web application (by name and folder) in a workbench part.
package com.ti.ccstudio.resource.explorer;

import org.eclipse.ui.IWorkbenchPart;

public interface IWebAppDelegate
{
   IWorkbenchPart openApplicationViewer(String name, String url);
}
