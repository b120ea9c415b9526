// Stand-in for TI's com.ti.common.ui.BaseTIUIPlugin: a UI plug-in base class whose start and stop
// call singletonInit and singletonDispose, and whose doLog writes to the plug-in's log.
package com.ti.common.ui;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public abstract class BaseTIUIPlugin extends AbstractUIPlugin
{
   @Override
   public void start(BundleContext context) throws Exception
   {
      super.start(context);
      singletonInit();
   }

   @Override
   public void stop(BundleContext context) throws Exception
   {
      singletonDispose();
      super.stop(context);
   }

   protected void singletonInit()
   {
   }

   protected void singletonDispose()
   {
   }

   protected void doLog(String msg, Throwable t)
   {
      getLog().log(new Status(IStatus.ERROR, getBundle().getSymbolicName(), msg, t));
   }

   protected void doLog(Throwable t)
   {
      doLog(String.valueOf(t.getMessage()), t);
   }
}
