// Stand-in for TI's com.ti.browser.TIBrowserFactory: makes ITIBrowsers that hand on to SWT's Browser
// and BrowserFunction (WebKitGTK here, for every browser type).
package com.ti.browser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.OpenWindowListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class TIBrowserFactory
{
   public static ITIBrowser createBrowser(Composite parent)
   {
      return new SWTBrowser(new Browser(parent, SWT.NONE));
   }

   public static ITIBrowser createBrowser(Composite parent, ITIBrowser.BrowserType type)
   {
      return createBrowser(parent);
   }

   private static class SWTBrowser implements ITIBrowser
   {
      private final Browser browser;
      private final Display display;

      SWTBrowser(Browser browser)
      {
         this.browser = browser;
         this.display = browser.getDisplay();
      }

      /** Runs now on the UI thread, else later on it (if the browser is still there). */
      private void onUIThread(Runnable r)
      {
         if (display.getThread() == Thread.currentThread())
         {
            r.run();
         }
         else
         {
            display.asyncExec(() ->
            {
               if (!browser.isDisposed())
               {
                  r.run();
               }
            });
         }
      }

      @Override
      public void setUrl(String url)
      {
         onUIThread(() -> browser.setUrl(url));
      }

      @Override
      public Object evaluate(String script)
      {
         if (display.getThread() == Thread.currentThread())
         {
            return browser.evaluate(script);
         }
         onUIThread(() -> browser.evaluate(script));
         return null;
      }

      @Override
      public void addFunction(String name, int argCount, ITIBrowserFunction function)
      {
         new BrowserFunction(browser, name)
         {
            @Override
            public Object function(Object[] arguments)
            {
               return function.execute(arguments);
            }
         };
      }

      @Override
      public void addContextMenu(int id, String label, ITIBrowserContextMenu menu)
      {
         if (browser.getMenu() == null)
         {
            browser.setMenu(new Menu(browser));
         }
         MenuItem item = new MenuItem(browser.getMenu(), SWT.PUSH);
         item.setText(label);
         item.addListener(SWT.Selection, e -> menu.menuSelected(display, browser.getUrl(), id));
      }

      @Override
      public void addDisposeListener(ITIBrowserDisposeListener listener)
      {
         browser.addDisposeListener(e ->
         {
            listener.onDisposing();
            listener.onDisposed();
         });
      }

      @Override
      public void addOpenWindowListener(OpenWindowListener listener)
      {
         browser.addOpenWindowListener(listener);
      }

      @Override
      public boolean setFocus()
      {
         return browser.setFocus();
      }

      @Override
      public void dispose()
      {
         if (!browser.isDisposed())
         {
            browser.dispose();
         }
      }

      @Override
      public Display getDisplay()
      {
         return display;
      }

      @Override
      public Control getControl()
      {
         return browser;
      }
   }
}
