// Stand-in for CCS's CCSLaunch: whether a debug launch may start, the last launch script error, and the
// listeners of launches in progress (the stand-in's CCSLauncher reports to them through the fire methods).
package com.ti.ccstudio.debug.launch;

import com.ti.debug.engine.IApplication;

import java.util.concurrent.CopyOnWriteArrayList;

public class CCSLaunch
{
   public interface ILaunchInProgressListener
   {
      void onChanged(boolean newValue);

      void onAppCreated(IApplication app);

      void onAppAboutToBeDeconfigured(IApplication app);
   }

   private static final CopyOnWriteArrayList<ILaunchInProgressListener> listeners = new CopyOnWriteArrayList<ILaunchInProgressListener>();
   private static volatile boolean launchInProgress;
   private static volatile Exception mrLaunchScriptException;

   public static boolean getCanLaunch()
   {
      return !launchInProgress;
   }

   public static void setMRLaunchScriptException(Exception e)
   {
      mrLaunchScriptException = e;
   }

   public static Exception getMRLaunchScriptException()
   {
      return mrLaunchScriptException;
   }

   public static void addLaunchInProgressChangeListener(ILaunchInProgressListener l)
   {
      listeners.add(l);
   }

   public static void removeLaunchInProgressChangeListener(ILaunchInProgressListener l)
   {
      listeners.remove(l);
   }

   public static void fireLaunchInProgress(boolean inProgress)
   {
      launchInProgress = inProgress;
      for (ILaunchInProgressListener l : listeners)
      {
         l.onChanged(inProgress);
      }
   }

   public static void fireAppCreated(IApplication app)
   {
      for (ILaunchInProgressListener l : listeners)
      {
         l.onAppCreated(app);
      }
   }

   public static void fireAppAboutToBeDeconfigured(IApplication app)
   {
      for (ILaunchInProgressListener l : listeners)
      {
         l.onAppAboutToBeDeconfigured(app);
      }
   }
}
