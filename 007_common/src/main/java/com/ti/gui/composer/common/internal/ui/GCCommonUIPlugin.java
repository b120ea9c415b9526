package com.ti.gui.composer.common.internal.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Shell;

/**
 * The user interface side of the common plug-in. GUI Composer's pages first ran in XULRunner;
 * here they run in SWT's Browser.
 */
public class GCCommonUIPlugin
{
   private static Boolean browserAvailable;

   /**
    * Returns whether the embedded browser can run here, i.e. SWT can create a Browser on this display.
    * Called on the user interface thread.
    */
   public static synchronized boolean isXULRunnerAvaliable()
   {
      if (browserAvailable == null)
      {
         Shell shell = new Shell();
         try
         {
            new Browser(shell, SWT.NONE);
            browserAvailable = true;
         }
         catch (SWTError e)
         {
            browserAvailable = false;
         }
         finally
         {
            shell.dispose();
         }
      }
      return browserAvailable;
   }
}
