/*
 * An editor part that stacks two browsers in one StackLayout: a Chrome-type browser for the
 * Maqetta designer and a second browser for previews. Both are wired with
 * DesignerBrowserFunctions, so page scripts can call designMode and previewMode to swap which
 * browser is on top. createPartControl shows a progress page, then starts MaqettaLoader and loads
 * either the designer URL or an error page when the loader reports back. Without Chrome or
 * XULRunner support, only one browser is created, showing an error page with no hooks, so
 * previewBrowser stays null and the mode callbacks are never reached. The part is never dirty, and
 * saving does nothing.
 */
package com.ti.ccstudio.gui.composer.internal.ui.browser;

import com.ti.browser.ITIBrowser;
import com.ti.browser.TIBrowserFactory;
import com.ti.browser.internal.TIBrowserPlugin;
import com.ti.ccstudio.gui.composer.internal.ui.GUIComposerUIPlugin;
import com.ti.ccstudio.gui.composer.internal.ui.MaqettaLoader;
import com.ti.gui.composer.common.internal.WebContent;
import com.ti.gui.composer.common.internal.ui.GCCommonUIPlugin;
import com.ti.gui.composer.webserver.adapter.IRequestMonitor;

import java.net.URL;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationEvent;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.browser.WindowEvent;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.part.EditorPart;

public class DesignerBrowserPart extends EditorPart implements IDesignerBrowserCallback {
    private Composite parent;
    private ITIBrowser mainBrowser;
    private ITIBrowser previewBrowser;

    @Override
    public void dispose() {
        if (this.mainBrowser != null) {
            this.mainBrowser.dispose();
        }
        if (this.previewBrowser != null) {
            this.previewBrowser.dispose();
        }
        super.dispose();
    }

    public void doSave(IProgressMonitor monitor) {
    }

    public void doSaveAs() {
    }

    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        // The assert runs only when assertions are enabled; otherwise any input is accepted, and
        // only its name is used, as the part title.
        assert input instanceof DesignerBrowserPartInput;
        setSite(site);
        setInput(input);
        String name = input.getName();
        setPartName(name);
    }

    public boolean isDirty() {
        return false;
    }

    public boolean isSaveAsAllowed() {
        return false;
    }

    public void createPartControl(Composite container) {
        this.parent = new Composite(container, SWT.NONE);
        StackLayout layout = new StackLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        this.parent.setLayout(layout);
        // When neither browser engine is available, the part shows an error page in a single
        // default browser and returns before any hooks or the loader are set up.
        if (!TIBrowserPlugin.hasChromeBrowserPlugin() && !GCCommonUIPlugin.isXULRunnerAvaliable()) {
            this.mainBrowser = TIBrowserFactory.createBrowser(this.parent);
            String errorURI = WebContent.getInstance().getXULRunnerErrorURI();
            this.mainBrowser.setUrl(errorURI);
            layout.topControl = this.mainBrowser.getControl();
            this.parent.layout();
            return;
        }
        this.mainBrowser = TIBrowserFactory.createBrowser(this.parent, ITIBrowser.BrowserType.chrome);
        this.previewBrowser = TIBrowserFactory.createBrowser(this.parent);
        // Each browser gets its own hook set, and both report to this part, so a page in the
        // preview browser can switch back to design mode.
        new DesignerBrowserFunctions(this.mainBrowser, this);
        new DesignerBrowserFunctions(this.previewBrowser, this);
        // Pages that request a new window are redirected to the external browser
        this.mainBrowser.addOpenWindowListener(new OpenWindowListener() {
            public void open(WindowEvent event) {
                // event.required means the page needs a browser to continue. The listener supplies
                // one inside a shell that is never opened; that browser's first navigation
                // disposes the shell and hands the target URL to the workbench's external browser,
                // with errors only logged.
                if (event.required) {
                    try {
                        final Shell shell = new Shell(Display.getCurrent());
                        event.browser = new Browser(shell, SWT.MOZILLA);
                        event.browser.addLocationListener(new LocationListener() {
                            public void changing(LocationEvent event2) {
                                shell.dispose();
                                try {
                                    IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
                                    IWebBrowser browser = browserSupport.getExternalBrowser();
                                    if (browser != null) {
                                        browser.openURL(new URL(event2.location));
                                    }
                                } catch (Exception e) {
                                    GUIComposerUIPlugin.log(e);
                                }
                            }

                            public void changed(LocationEvent event2) {
                            }
                        });
                    } catch (Exception e) {
                        GUIComposerUIPlugin.log(e);
                    }
                }
            }
        });
        this.mainBrowser.setUrl(WebContent.getInstance().getProgressURI("Loading GUI Composer Server..."));
        // The loader may report from another thread, so both outcomes use syncExec to set the URL
        // on the UI thread.
        MaqettaLoader.getInstance().init(new IRequestMonitor() {
            @Override
            public void done(Object result) {
                DesignerBrowserPart.this.parent.getDisplay().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        DesignerBrowserPart.this.mainBrowser.setUrl(MaqettaLoader.getMaqettaURL());
                    }
                });
            }

            @Override
            public void failed(String errorMsg) {
                final String errorURI = WebContent.getInstance().getErrorURI(errorMsg);
                DesignerBrowserPart.this.parent.getDisplay().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        DesignerBrowserPart.this.mainBrowser.setUrl(errorURI);
                    }
                });
            }
        });
        layout.topControl = this.mainBrowser.getControl();
        this.parent.layout();
    }

    public void setFocus() {
        if (this.parent != null) {
            this.parent.setFocus();
        }
    }

    @Override
    public void designMode() {
        // Raises the designer and loads about:blank into the preview browser, which unloads the
        // previewed application.
        StackLayout layout = (StackLayout) this.parent.getLayout();
        layout.topControl = this.mainBrowser.getControl();
        this.previewBrowser.setUrl("about:blank");
        this.parent.layout();
    }

    @Override
    public void previewMode(final String url) {
        // The preview browser is raised and shows a progress page before the app server is
        // started. Both outcomes update it later through asyncExec, and the failure path skips a
        // browser that has already been disposed.
        StackLayout layout = (StackLayout) this.parent.getLayout();
        layout.topControl = this.previewBrowser.getControl();
        this.parent.layout();
        String progressURI = WebContent.getInstance().getProgressURI("Loading Application...");
        this.previewBrowser.setUrl(progressURI);
        GUIComposerUIPlugin.getDefault().startAppServer(new IRequestMonitor() {
            @Override
            public void done(Object result) {
                DesignerBrowserPart.this.parent.getDisplay().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        String previewURI = WebContent.getInstance().getPreviewURI(url);
                        System.out.println("Maqetta prview URL = " + previewURI);
                        DesignerBrowserPart.this.previewBrowser.setUrl(previewURI);
                    }
                });
            }

            @Override
            public void failed(String errorMsg) {
                final String errorURI = WebContent.getInstance().getErrorURI(errorMsg);
                DesignerBrowserPart.this.parent.getDisplay().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        if (DesignerBrowserPart.this.previewBrowser.getControl().isDisposed()) {
                            return;
                        }
                        DesignerBrowserPart.this.previewBrowser.setUrl(errorURI);
                    }
                });
            }
        });
    }

    public ITIBrowser getDesignerBrowser() {
        return this.mainBrowser;
    }

    public ITIBrowser getPreviewBrowser() {
        return this.previewBrowser;
    }
}
