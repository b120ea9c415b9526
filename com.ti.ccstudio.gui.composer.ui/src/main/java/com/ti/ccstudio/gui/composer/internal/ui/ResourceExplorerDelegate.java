/*
 * Opens a web app in the application viewer editor for the resource explorer, replacing a viewer
 * already open in the active page. When a launch is not currently allowed it first asks the user
 * and either gives up or terminates all sessions before opening.
 */
package com.ti.ccstudio.gui.composer.internal.ui;

import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.ui.launch.CCSLauncher;
import com.ti.ccstudio.gui.composer.internal.ui.browser.ApplicationBrowserEditorInput;
import com.ti.ccstudio.gui.composer.internal.ui.browser.ApplicationBrowserEditorPart;
import com.ti.ccstudio.resource.explorer.IWebAppDelegate;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class ResourceExplorerDelegate implements IWebAppDelegate
{
    @Override
    public IWorkbenchPart openApplicationViewer(String name, String url)
    {
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

        if (!CCSLaunch.getCanLaunch())
        {
            boolean answer = MessageDialog.openQuestion(page.getActivePart().getSite().getShell(),
                    Messages.DIALOG_launch_application, Messages.LAUNCH_terminate_session);

            if (!answer)
            {
                // Declining returns null and leaves running sessions and editors untouched.
                return null;
            }
            else
            {
                CCSLauncher.terminateAll();
            }
        }

        IEditorPart part = null;
        Shell shell = page.getWorkbenchWindow().getShell();
        try
        {
            // Redraw stays off while the old viewer closes and the new one opens, and the finally
            // block turns it back on even if either step throws.
            shell.setRedraw(false);

            IEditorReference[] refs = page.getEditorReferences();
            /*
             * Close an existing App viewer before opening the new one
             */
            for (IEditorReference ref : refs)
            {
                if (ApplicationBrowserEditorPart.ID.equals(ref.getId()))
                {
                    // Only the first viewer found is closed, without a save prompt.
                    page.closeEditor(ref.getEditor(false), false);
                    break;
                }
            }

            try
            {
                ApplicationBrowserEditorInput input = new ApplicationBrowserEditorInput(name,
                        url);
                part = page.openEditor(input, ApplicationBrowserEditorPart.ID);
            }
            catch (Exception ex)
            {
                // An open failure is logged and the method returns null.
                GUIComposerUIPlugin.log(ex);
            }
        }
        finally
        {
            shell.setRedraw(true);
        }
        return part;
    }

}
