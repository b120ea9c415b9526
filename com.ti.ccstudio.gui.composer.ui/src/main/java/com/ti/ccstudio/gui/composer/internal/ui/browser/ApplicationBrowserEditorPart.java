package com.ti.ccstudio.gui.composer.internal.ui.browser;

import com.ti.browser.ITIBrowser;
import com.ti.browser.TIBrowserFactory;
import com.ti.browser.internal.TIBrowserPlugin;
import com.ti.ccstudio.debug.ui.launch.CCSLauncher;
import com.ti.ccstudio.gui.composer.internal.ui.GUIComposerUIPlugin;
import com.ti.ccstudio.gui.composer.internal.ui.Messages;
import com.ti.gui.composer.common.internal.GCAppStartupReturnInfo;
import com.ti.gui.composer.common.internal.GCServerInfo;
import com.ti.gui.composer.common.internal.WebContent;
import com.ti.gui.composer.common.internal.ui.GCCommonUIPlugin;
import com.ti.gui.composer.webserver.adapter.IRequestMonitor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * Editor that shows a GUI Composer application in an embedded browser. init uses the app name from
 * an ApplicationBrowserEditorInput as the tab title. createPartControl shows a loading page and
 * asks GCServerInfo to serve the input's URL; the server callback then either shows an error page
 * or stores the returned handle and loads its URI. dispose releases the browser and, once a handle
 * exists, ends the script-based launch and removes the served folder. If the editor closes before
 * the server answers, the callback removes the folder itself. Saving does nothing and the editor
 * is never dirty.
 */
public class ApplicationBrowserEditorPart extends EditorPart
{
  public static String ID = "com.ti.ccstudio.gui.composer.editor.applicationBrowser";
  private ITIBrowser   browser;

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.ISaveablePart#doSave(org.eclipse.core.runtime.IProgressMonitor)
   */
  public void doSave (IProgressMonitor monitor)
  {
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.ISaveablePart#doSaveAs()
   */
  public void doSaveAs ()
  {
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.IEditorPart#init(org.eclipse.ui.IEditorSite,
   * org.eclipse.ui.IEditorInput)
   */
  public void init (IEditorSite site, IEditorInput input) throws PartInitException
  {
    setSite(site);
    setInput(input);
    // Other input types keep the default part name.
    if (input instanceof ApplicationBrowserEditorInput)
    {
      String appName = ((ApplicationBrowserEditorInput) input).appName;
      setPartName(appName);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.ISaveablePart#isDirty()
   */
  public boolean isDirty ()
  {
    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.ISaveablePart#isSaveAsAllowed()
   */
  public boolean isSaveAsAllowed ()
  {
    return false;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.part.EditorPart#createPartControl(org.eclipse.swt.widgets.Composite)
   */
  public void createPartControl (Composite parent)
  {
    IEditorInput editorInput = getEditorInput();
    if (editorInput instanceof ApplicationBrowserEditorInput)
    {
      //if no browser plugin and no xulrunner installed show error page, otherwise try to load
      if (TIBrowserPlugin.hasChromeBrowserPlugin() || GCCommonUIPlugin.isXULRunnerAvaliable())
      {
        browser = TIBrowserFactory.createBrowser(parent);
        ApplicationBrowserEditorInput input = (ApplicationBrowserEditorInput) editorInput;
        browser.setUrl(WebContent.getInstance().getProgressURI("Loading Application..."));
        startWebApp(browser, input.url);
        // The copy-URL menu is added only when the allowRemoteConnections system property is set,
        // whatever its value.
        if (System.getProperty("allowRemoteConnections") != null)
        {
          browser.addContextMenu(BrowserUtils.COPY_CONTEXT_MENU_ID, Messages.COPY_URL_TO_CLIPBOARD, BrowserUtils.getCopyMenu());
        }
      }
      else
      {
        browser = TIBrowserFactory.createBrowser(parent);
        String errorURI = WebContent.getInstance().getXULRunnerErrorURI();
        browser.setUrl(errorURI);
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
   */
  public void setFocus ()
  {
    if (browser != null)
      browser.setFocus();
  }

  /**
   * Handle of the running app, written only by the done callback on the UI thread and null until
   * then, so dispose cleans up the server folder only after startup succeeded.
   */
  private GCAppStartupReturnInfo appHandle;

  public void dispose ()
  {
    if (browser != null)
      browser.dispose();
    // The part is disposed before server cleanup; by now the browser control is disposed, which
    // the done callback checks for.
    super.dispose();
    if (appHandle != null)
    {
      CCSLauncher.terminateScriptBased();
      GCServerInfo.getInstance().removeFolder(appHandle);
    }
  }

  private void startWebApp (final ITIBrowser browser, String url)
  {
    try
    {
      String uri = WebContent.getInstance().getProgressURI("Loading Application...");
      browser.setUrl(uri);
      // Callbacks may arrive on another thread, so each switches to the UI thread with syncExec
      // and checks whether the control was disposed before touching it.
      GCServerInfo.getInstance().addFolder(url, "TiRex", true,
              new IRequestMonitor()
              {
                public void failed(final String errorMsg)
                {
                  browser.getDisplay().syncExec(new Runnable()
                    {
                      public void run()
                      {
                        if (browser.getControl().isDisposed())
                          return;
                        String errorURI = WebContent.getInstance().getErrorURI(errorMsg);
                        browser.setUrl(errorURI);
                      }
                    });
                }
              
                public void done(Object result)
                {
                  browser.getDisplay().syncExec(new Runnable()
                    {
                      public void run()
                      {
                        // Stored before the disposed check so the handle is available on both
                        // paths.
                        appHandle = (GCAppStartupReturnInfo) result;
                        // the editor was closed while the app started: dispose() has already run
                        if (browser.getControl().isDisposed())
                        {
                          GCServerInfo.getInstance().removeFolder(appHandle);
                          return;
                        }
                        browser.setUrl(appHandle.getURI());
                      }
                    });
                }
              });
    }
    catch (Throwable e)
    {
      // Errors raised while registering the folder are only logged, and the loading page stays
      // shown.
      GUIComposerUIPlugin.log(e);
    }
  }
}
