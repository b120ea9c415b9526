// Stand-in for TI's com.ti.browser.ITIBrowser: an embedded web browser (made by TIBrowserFactory).
package com.ti.browser;

import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public interface ITIBrowser
{
   enum BrowserType
   {
      chrome
   }

   /** Loads the page; may be called from any thread. */
   void setUrl(String url);

   /** Runs the script in the page; from another thread it runs later on the UI thread and gives null. */
   Object evaluate(String script);

   /** Adds a JavaScript function of the given name to the page (and to the pages loaded later). */
   void addFunction(String name, int argCount, ITIBrowserFunction function);

   /** Adds an item to the browser's context menu; the menu is told the page's URL and the id. */
   void addContextMenu(int id, String label, ITIBrowserContextMenu menu);

   void addDisposeListener(ITIBrowserDisposeListener listener);

   void addOpenWindowListener(OpenWindowListener listener);

   boolean setFocus();

   void dispose();

   Display getDisplay();

   Control getControl();
}
