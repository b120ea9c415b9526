/*
 * Resizable dialog that lists, as checkable rows, every subdirectory of each installed web app
 * folder, and deletes the checked ones when OK is pressed. Each row carries a MetaData pairing the
 * install with the subdirectory, which the check listener, the OK handler and the view-closing
 * step all read. Rows whose path contains the read-only marker are greyed and refuse to stay
 * checked. Before a folder is deleted, any open application viewer for it is hidden in each
 * workbench window.
 */
package com.ti.ccstudio.gui.composer.internal.ui;

import com.ti.gui.composer.common.GCInitData;
import com.ti.gui.composer.common.GCInitData.WebAppInstall;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The dialog will show a list of installed web apps and allow the user to
 * choose those that they would like to remove.
 *
 */
public class RemoveWebAppDialog extends Dialog
{
    private Table table;
    /**
     * Matched as a substring of the whole path, so a row is read-only if any part of its path
     * contains it, for example /opt/ccs_eclipse/apps/demo.
     */
    private final String READ_ONLY_FOLDER = "ccs_eclipse";

    /**
     * Stored as each row's data so later steps know which install a folder belongs to and which
     * directory to delete.
     */
    private class MetaData
    {
        @SuppressWarnings("hiding")
        WebAppInstall webApp;

        @SuppressWarnings("hiding")
        File folder;

        MetaData(WebAppInstall app, File file)
        {
            webApp = app;
            folder = file;
        }
    }

    /**
     * This constructor will initialize the dialog with the given parent.
     *
     * @param parentShell
     *        The parent.
     */
    public RemoveWebAppDialog(Shell parentShell)
    {
        super(parentShell);
    }

    /**
     * Configures the shell.
     *
     * @param newShell
     *        The shell.
     */
    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        newShell.setText("Remove GUI Composer\u2122 Application"); //$NON-NLS-1$
        // Starting size of 500 by 300 pixels; the RESIZE style below lets the user enlarge it, and
        // the table fills the added space.
        newShell.setSize(500, 300);
    }

    @Override
    protected int getShellStyle()
    {
        return super.getShellStyle() | SWT.RESIZE;
    }

    /**
     * Creates the dialog area.
     *
     * @param parent
     *        The parent UI element.
     * @return the new content area
     */
    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite control = (Composite) super.createDialogArea(parent);

        Label label = new Label(control, SWT.NONE);
        label.setText("Installed &Applications:"); //$NON-NLS-1$

        // create list
        table = new Table(control, SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL
                | SWT.V_SCROLL | SWT.CHECK);

        table.setLayoutData(new GridData(GridData.FILL_BOTH));

        // keep read-only applications from being checked
        table.addListener(SWT.Selection, new Listener()
        {
            @Override
            public void handleEvent(Event event)
            {
                // Only check-box toggles are handled; plain row selection passes through.
                if (event.detail == SWT.CHECK)
                {
                    Object data = event.item.getData();

                    if (data instanceof MetaData)
                    {
                        MetaData metaData = (MetaData) data;
                        if (metaData.folder.toString().contains(READ_ONLY_FOLDER))
                        {
                            // The event is also neutralised for any listeners that run after this
                            // one.
                            event.detail = SWT.NONE;
                            event.type = SWT.None;
                            event.doit = false;

                            try
                            {
                                table.setRedraw(false);
                                TableItem item = (TableItem) event.item;
                                // SWT has already flipped the check state, so flipping it again
                                // restores it; redraw is paused to avoid visible flicker and
                                // turned back on in finally even if this throws.
                                item.setChecked(!item.getChecked());
                            }
                            finally
                            {
                                table.setRedraw(true);
                            }
                        }
                    }
                }
            }
        });

        WebAppInstall[] webApps = GCInitData.getInstance().getWebAppInstalls();
        for (WebAppInstall webApp : webApps)
        {
            try
            {
                File webAppFolder = new File(webApp.getFolder());
                // listFiles returns null when the folder is missing or not a directory; the
                // resulting exception is caught below for that install only, and the remaining
                // installs are still listed.
                for (File folder : webAppFolder.listFiles())
                {
                    if (folder.isDirectory())
                    {
                        TableItem item = new TableItem(table, SWT.NONE);
                        item.setText(folder.getName());
                        item.setData(new MetaData(webApp, folder));

                        if (folder.toString().contains(READ_ONLY_FOLDER))
                        {
                            // Greying is only a visual cue; the listener above is what actually
                            // stops these rows from being checked.
                            item.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_TITLE_INACTIVE_FOREGROUND));
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                GUIComposerUIPlugin.log(ex);
            }

        }

        return control;
    }

    /**
     * Handles the ok button being pressed.
     */
    @Override
    protected void okPressed()
    {
        // table is null if the dialog area was never created, in which case nothing is deleted.
        if (table != null)
        {
            for (TableItem item : table.getItems())
            {
                if (item.getChecked())
                {
                    MetaData data = (MetaData) item.getData();
                    // Any open viewer of the app is hidden before its folder is removed.
                    closeOpenedViews(data);
                    FileUtil.delete(data.folder);
                }
            }
        }
        super.okPressed();
    }

    /**
     * Close Open Web App viewer
     *
     * @param metaData
     *            - the metadata containing the Web App Id and its file location.
     */
    private void closeOpenedViews(MetaData metaData)
    {
        for (IWorkbenchWindow window : PlatformUI.getWorkbench().getWorkbenchWindows())
        {
            IWorkbenchPage page = window.getActivePage();

            // The viewer's secondary id is the install name and folder name joined by a slash, so
            // install apps and folder demo give apps/demo; windows without a match are left alone.
            IViewReference viewRef = page.findViewReference(
                    "com.ti.ccstudio.gui.composer.ui.applicationBrowserViewPart", //$NON-NLS-1$
                    metaData.webApp.getName() + "/" + metaData.folder.getName()); //$NON-NLS-1$
            if (viewRef != null)
            {
                page.hideView(viewRef);
            }
        }
    }
}
