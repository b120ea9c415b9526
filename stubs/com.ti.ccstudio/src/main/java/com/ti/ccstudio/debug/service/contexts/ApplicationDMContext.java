// Stand-in for CCS's ApplicationDMContext: the Debug Server application of a debug session, and its
// launch (a launch configuration of the stand-in's CCS launch type naming the target configuration).
package com.ti.ccstudio.debug.service.contexts;

import com.ti.ccstudio.debug.launch.CCSLaunchConfigWorkingCopy;
import com.ti.ccstudio.debug.service.IDSBackendService;
import com.ti.debug.engine.IApplication;

import org.eclipse.cdt.dsf.datamodel.AbstractDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;

public class ApplicationDMContext extends AbstractDMContext implements IDSBackendService.IDSApplicationContext
{
   private final IApplication app;
   private final String ccxml;
   private ILaunch launch;

   public ApplicationDMContext(String sessionId, IApplication app, String ccxml)
   {
      super(sessionId, new IDMContext[0]);
      this.app = app;
      this.ccxml = ccxml;
   }

   public IApplication getApplication()
   {
      return app;
   }

   public synchronized ILaunch getLaunch()
   {
      if (launch == null)
      {
         ILaunchConfigurationWorkingCopy wc;
         try
         {
            wc = DebugPlugin.getDefault().getLaunchManager()
                  .getLaunchConfigurationType(CCSLaunchConfigWorkingCopy.TYPE_ID).newInstance(null, "CCS debug session");
         }
         catch (CoreException e)
         {
            throw new IllegalStateException(e);
         }
         wc.setAttribute(CCSLaunchConfigWorkingCopy.ATTR_TARGET_CONFIG, ccxml);
         launch = new Launch(wc, ILaunchManager.DEBUG_MODE, null);
      }
      return launch;
   }
}
