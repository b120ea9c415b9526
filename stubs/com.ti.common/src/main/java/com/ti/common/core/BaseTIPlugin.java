// Stand-in for TI's com.ti.common.core.BaseTIPlugin: a plug-in base class whose start and stop
// call singletonInit and singletonDispose, and whose doLog writes to the plug-in's log.
package com.ti.common.core;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

public abstract class BaseTIPlugin extends Plugin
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
      doLog(new Status(IStatus.ERROR, getBundle().getSymbolicName(), msg, t));
   }

   protected void doLog(Throwable t)
   {
      doLog(String.valueOf(t.getMessage()), t);
   }

   protected void doLog(IStatus status)
   {
      getLog().log(status);
   }
}
