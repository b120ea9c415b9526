/*
 * Live action that opens the GUI Composer designer as an editor in the active workbench page,
 * using the designer label as its input name.
 */
package com.ti.ccstudio.gui.composer.internal.ui;

import com.ti.ccstudio.gui.composer.internal.ui.browser.DesignerBrowserPartInput;
import com.ti.ccstudio.internal.resource.explorer.liveactions.LiveAction;

import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class OpenGUIComposerLiveAction extends LiveAction
{

    /*
     * (non-Javadoc)
     *
     * @see com.ti.ccstudio.internal.resource.explorer.liveactions.LiveAction#doRun()
     */
    @Override
    protected void doRun()
    {
        try
        {
            IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
                    .getActivePage();
            // Nothing is opened when the window has no active page.
            if (page != null)
            {
                DesignerBrowserPartInput input = new DesignerBrowserPartInput(
                        Messages.appDesigner_label);
                page.openEditor(input, "com.ti.ccstudio.gui.composer.ui.designerBrowser"); //$NON-NLS-1$
            }
        }
        catch (Exception ex)
        {
            // Any failure while finding the page or opening the editor is logged rather than
            // passed to the caller.
            GUIComposerUIPlugin.log(ex);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ti.ccstudio.internal.resource.explorer.liveactions.LiveAction#getArgCount()
     */
    @Override
    protected int getArgCount()
    {
        // The action takes no arguments.
        return 0;
    }
}
