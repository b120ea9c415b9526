/*
 * Builds a dynamic menu with one entry for each subfolder of every configured web app install
 * folder. Choosing an entry opens the application browser view for that app. Apps from different
 * installs are divided by separators, and a disabled placeholder appears when no app folder is
 * found. The IHandler methods do nothing, so each entry's own action does the work.
 */
package com.ti.ccstudio.gui.composer.internal.ui.commands;

import com.ti.ccstudio.gui.composer.internal.ui.GUIComposerUIPlugin;
import com.ti.gui.composer.common.GCInitData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.CompoundContributionItem;

/**
 * Menu item for the Application Viewer.
 */
public class ApplicationViewerHandler extends CompoundContributionItem implements IHandler
{
    /**
     * Reset at the start of every build so that an earlier build's result cannot hide the
     * placeholder.
     */
    boolean containsApps = false;
    
    protected IContributionItem[] getContributionItems()
    {
        containsApps = false;
        List<IContributionItem> cis = new ArrayList<IContributionItem>();
        
        GCInitData.WebAppInstall webAppInit[] = GCInitData.getInstance().getWebAppInstalls();
        if (webAppInit.length > 0)
        {
            for (int i = 0; i < webAppInit.length; i++)
            {
                // True until this install's first app is added, which is where its separator goes.
                boolean addSeparator = true;
                final String installName = webAppInit[i].getName();
                final IPath path = new Path(webAppInit[i].getFolder());
                
                File appFolder = path.toFile();
                File[] apps = appFolder.listFiles();
                // listFiles returns null when the folder is missing or unreadable, and such an
                // install adds nothing.
                if (apps == null)
                {
                    continue;
                }
                for (final File app : apps)
                {
                    // Only directories count as apps, and plain files in the install folder are
                    // ignored.
                    if (app.isDirectory())
                    {
                        ActionContributionItem ci = new ActionContributionItem(new Action(app.getName())
                        {
                            private String webAppInstallName = installName;
                            
                            @Override
                            public void run()
                            {
                                try
                                {
                                    IWorkbenchPage page = PlatformUI.getWorkbench()
                                            .getActiveWorkbenchWindow().getActivePage();
                                    // For example, install "demo" with folder "blinky" gives
                                    // "demo/blinky". Each app gets its own view instance, and
                                    // choosing the entry again shows that same view.
                                    String uniqueName = webAppInstallName + "/" + app.getName();
                                    page.showView("com.ti.ccstudio.gui.composer.ui.applicationBrowserViewPart", uniqueName,
                                            IWorkbenchPage.VIEW_ACTIVATE);
                                }
                                catch (Exception e)
                                {
                                    // Covers failures such as having no active window or page.
                                    GUIComposerUIPlugin.log(e);
                                }
                            }
                        });
                        // Installs after the first in the list start with a separator. For
                        // example, installs A and B give A's apps, a separator, then B's apps.
                        if ((i > 0) && addSeparator)
                        {
                            cis.add(new Separator());
                        }
                        addSeparator = false;
                        cis.add(ci);
                        containsApps = true;
                    }
                }
            }
        }
        if (!containsApps)
        {
            cis.add(new ActionContributionItem(new Action("None Available - " + //$NON-NLS-1$
                    "Drop apps into 'eclipse/webapps' folder")//$NON-NLS-1$
                    {
                        {
                            // The instance initializer disables the action, so the placeholder
                            // shows text but cannot be chosen.
                            setEnabled(false);
                        }
                    }));
        }
        return cis.toArray(new IContributionItem[0]);
    }
    
    @Override
    public void addHandlerListener(IHandlerListener handlerListener)
    {
    }
    
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        // Does nothing, since the menu entries run their own actions.
        return null;
    }
    
    @Override
    public boolean isHandled()
    {
        return false;
    }
    
    @Override
    public void removeHandlerListener(IHandlerListener handlerListener)
    {
    }
    
}
