package com.ti.ccstudio.gui.composer.internal.ui.browser;

import com.ti.browser.ITIBrowser;
import com.ti.browser.TIBrowserFactory;
import com.ti.browser.internal.TIBrowserPlugin;
import com.ti.ccstudio.gui.composer.internal.ui.GUIComposerUIPlugin;
import com.ti.ccstudio.gui.composer.internal.ui.Messages;
import com.ti.gui.composer.common.internal.GCServerInfo;
import com.ti.gui.composer.common.internal.GCUtils;
import com.ti.gui.composer.common.internal.WebContent;
import com.ti.gui.composer.common.internal.ui.GCCommonUIPlugin;
import com.ti.gui.composer.webserver.adapter.IRequestMonitor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.part.ViewPart;

/**
 * View that shows an installed GUI Composer app in a browser, chosen by the view's secondary id.
 * It starts the app server through the plugin. On success it loads the app's app.html from the
 * local server port; on failure it shows an error page.
 */
public class ApplicationBrowserViewPart extends ViewPart
{
  public final static String VIEW_ID = "com.ti.ccstudio.gui.composer.ui.applicationBrowserViewPart";
  private ITIBrowser         fBrowser;

  public void createPartControl (final Composite parent)
  {
    //if no browser plugin and no xulrunner installed show error page, otherwise try to load
    if (TIBrowserPlugin.hasChromeBrowserPlugin() || GCCommonUIPlugin.isXULRunnerAvaliable())
    {
    fBrowser = TIBrowserFactory.createBrowser(parent);
    // The secondary id has the form install/name: for webapp1/scope the install folder is webapp1
    // and the name is scope. An id without a slash uses webapp0, with the whole id as the name.
    final String uniqueName = ((IViewSite) getSite()).getSecondaryId();

    int separator = uniqueName.lastIndexOf("/");
    String _appName = uniqueName;
    String _appInstall = "webapp0";
    if (separator != -1)
    {
      _appInstall = uniqueName.substring(0, separator);
      _appName = uniqueName.substring(separator + 1);
    }
    final String appNameFinal = _appName;
    final String appInstallFinal = _appInstall;

    if (appNameFinal != null && appInstallFinal != null)
    {
      setPartName(appNameFinal);
      
      fBrowser.setUrl(WebContent.getInstance().getProgressURI("Loading Application..."));
      GUIComposerUIPlugin.getDefault().startAppServer(new IRequestMonitor(){
        public void done (Object result)
        {
          parent.getDisplay().syncExec(new Runnable(){
            public void run ()
            {
              int port = GCServerInfo.getInstance().getPort();

              String url = "http://" + GCUtils.LOCAL_HOST_IP4_ADDRESS + ":" + port + "/gc/" + appInstallFinal + "/"
                      + appNameFinal + "/app.html";
              fBrowser.setUrl(url);
            }
          });
        }

        public void failed (final String errorMsg)
        {
          // Failure is posted asynchronously and skipped when the view has been closed in the
          // meantime.
          fBrowser.getDisplay().asyncExec(new Runnable(){
            public void run ()
            {
              if (fBrowser.getControl().isDisposed())
                return;
              String errorURI = WebContent.getInstance().getErrorURI(errorMsg);
              fBrowser.setUrl(errorURI);
            }
          });
        }
      });
      
      if (System.getProperty("allowRemoteConnections") != null) 
      {
        fBrowser.addContextMenu(BrowserUtils.COPY_CONTEXT_MENU_ID,
                Messages.COPY_URL_TO_CLIPBOARD, BrowserUtils.getCopyMenu());
      }
    }
    }
    else 
    {
      // This browser is held only in a local, so fBrowser stays null and setFocus, dispose and
      // getBrowser do not see it.
      ITIBrowser browser = TIBrowserFactory.createBrowser(parent);
      String errorURI = WebContent.getInstance().getXULRunnerErrorURI();
      browser.setUrl(errorURI);
    }
  }

  public void dispose ()
  {
    if (fBrowser != null)
      fBrowser.dispose();
    super.dispose();
  }

  public void setFocus ()
  {
    if (fBrowser != null)
      fBrowser.setFocus();
  }

  public ITIBrowser getBrowser ()
  {
    return fBrowser;
  }
}
