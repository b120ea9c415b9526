// Stand-in for CCS scripting's com.ti.ccstudio.scripting.ui.control.impl.WebBrowser: the script object
// over the ITIBrowser of a view or editor (its owner).
package com.ti.ccstudio.scripting.ui.control.impl;

import com.ti.browser.ITIBrowser;
import com.ti.ccstudio.scripting.ui.control.IWebBrowser;

public class WebBrowser implements IWebBrowser
{
   private final ITIBrowser browser;

   public WebBrowser(ITIBrowser browser, Object owner)
   {
      this.browser = browser;
   }
}
