// Stand-in for TI's com.ti.browser.ITIBrowserContextMenu: an item of an ITIBrowser's context menu.
package com.ti.browser;

import org.eclipse.swt.widgets.Display;

public interface ITIBrowserContextMenu
{
   void menuSelected(Display display, String url, int detail);
}
