package com.ti.ccstudio.gui.composer.internal.ui.browser;

import com.ti.browser.ITIBrowserContextMenu;
import com.ti.ccstudio.gui.composer.internal.ui.GUIComposerUIPlugin;
import com.ti.gui.composer.common.internal.GCUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

/**
 * Supplies the context menu that copies the current page URL to the system clipboard.
 */
public class BrowserUtils
{
  /**
   * Menu id that both application browser parts pass to addContextMenu.
   */
  public static final int COPY_CONTEXT_MENU_ID = 42;
  
  public static ITIBrowserContextMenu getCopyMenu ()
  {
    return new ITIBrowserContextMenu()
    {
      public void menuSelected (Display display, String url, int detail)
      {
        try
        {
        	InetAddress localHost = InetAddress.getLocalHost();
        	String hostName = localHost.getHostName();
        	// Replaces the loopback address with this machine's host name so the copied URL names
        	// this machine. On UnknownHostException nothing is copied and the error is logged.
        	String _url = url.replace(GCUtils.LOCAL_HOST_IP4_ADDRESS, hostName);
	        Clipboard clipboard = new Clipboard(display);
	        clipboard.setContents(new Object[] { _url }, new Transfer[] { TextTransfer.getInstance() });
	        clipboard.dispose();
        }
        catch (UnknownHostException e)
        {
        	GUIComposerUIPlugin.log(e);
        }
      }
    };
  }
}
