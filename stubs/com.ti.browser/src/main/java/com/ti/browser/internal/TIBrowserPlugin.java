// Stand-in for TI's browser plug-in class (com.ti.browser.internal.TIBrowserPlugin): answers whether
// the embedded browser (SWT's Browser, WebKitGTK here) can be created on this machine.
package com.ti.browser.internal;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class TIBrowserPlugin
{
   private static Boolean hasBrowser;

   /** Call on the UI thread. */
   public static synchronized boolean hasChromeBrowserPlugin()
   {
      if (hasBrowser == null)
      {
         Shell shell = new Shell(Display.getCurrent());
         try
         {
            new Browser(shell, SWT.NONE);
            hasBrowser = true;
         }
         catch (SWTError e)
         {
            hasBrowser = false;
         }
         finally
         {
            shell.dispose();
         }
      }
      return hasBrowser;
   }
}
