// Stand-in for TI's com.ti.browser.ITIBrowserDisposeListener: told when an ITIBrowser goes away.
package com.ti.browser;

public interface ITIBrowserDisposeListener
{
   void onDisposing();

   void onDisposed();
}
