// Stand-in for CCS's CCSLauncher: a scripted debug launch starts a session on a simulated target made from
// the launch's .ccxml and the program file its variables name (appProgramFile), and reports it the way
// CCS does (launch in progress, app created, DSF session with its backend service and events, the Debug
// view selecting the session's first CPU). The stand-in does not run the launch's script.
package com.ti.ccstudio.debug.ui.launch;

import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.launch.ScriptedLaunchInfo;
import com.ti.ccstudio.debug.service.DSBackendService;
import com.ti.ccstudio.debug.ui.DebugViewSelection;
import com.ti.debug.engine.sim.SimApplication;

public class CCSLauncher
{
   public static void launchScript(ScriptedLaunchInfo info)
   {
      CCSLaunch.fireLaunchInProgress(true);
      new Thread(() ->
      {
         try
         {
            SimApplication app = new SimApplication();
            CCSLaunch.fireAppCreated(app);
            app.configure(info.getConfigFile());
            String program = info.getVars().get("appProgramFile");
            if (program != null && !app.getTargets().isEmpty())
            {
               app.loadProgram(program);
            }
            if (!app.getTargets().isEmpty())
            {
               DSBackendService session = new DSBackendService(app, info.getConfigFile());
               session.flush();
               DebugViewSelection.select(session.getThreads()[0]);
            }
         }
         catch (Exception e)
         {
            CCSLaunch.setMRLaunchScriptException(e);
         }
         CCSLaunch.fireLaunchInProgress(false);
      }, "CCS launch").start();
   }

   /** ends every debug session */
   public static void terminateAll()
   {
      for (DSBackendService s : DSBackendService.ACTIVE)
      {
         try
         {
            s.terminate();
         }
         catch (Exception e)
         {
            throw new IllegalStateException(e);
         }
      }
      DebugViewSelection.select(null);
   }

   /** ends the debug sessions started by scripts: in the stand-in, all of them */
   public static void terminateScriptBased()
   {
      terminateAll();
   }
}
