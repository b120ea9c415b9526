// Stand-in for CCS's Debug Server backend service of a debug session over a simulated target (see
// com.ti.debug.engine.sim): its contexts, and the events that show and hide its tasks.
package com.ti.ccstudio.debug.service;

import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.debug.engine.sim.SimApplication;
import com.ti.debug.engine.sim.SimTarget;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DefaultDsfExecutor;
import org.eclipse.cdt.dsf.service.DsfSession;

public class DSBackendService implements IDSBackendService
{
   /** the services of the live sessions, oldest first */
   public static final CopyOnWriteArrayList<DSBackendService> ACTIVE = new CopyOnWriteArrayList<DSBackendService>();

   private final DsfSession session;
   private final SimApplication app;
   private final ApplicationDMContext appContext;
   private final ThreadDMContext[] threads;

   /** starts a DSF session for a configured application and shows its tasks */
   public DSBackendService(SimApplication app, String ccxml)
   {
      this.app = app;
      session = DsfSession.startSession(new DefaultDsfExecutor("CCS debug session"), "com.ti.ccstudio.debug");
      appContext = new ApplicationDMContext(session.getId(), app, ccxml);
      threads = new ThreadDMContext[app.getTargets().size()];
      for (int i = 0; i < threads.length; i++)
      {
         threads[i] = new ThreadDMContext(appContext, app.getTargets().get(i));
      }
      session.registerService(this);
      ACTIVE.add(this);
      for (ThreadDMContext t : threads)
      {
         session.dispatchEvent((IDSTaskDisplayedEvent)() -> t, null);
      }
      session.dispatchEvent((IDSAppConfiguredEvent)() -> appContext, null);
   }

   public void getVisibleDSTasks(DataRequestMonitor<IDSTaskContext[]> rm)
   {
      rm.setData(threads.clone());
      rm.done();
   }

   public ThreadDMContext[] getThreads()
   {
      return threads;
   }

   /** waits until the session's listeners have handled the events sent so far */
   public void flush() throws InterruptedException, ExecutionException
   {
      session.getExecutor().submit(() ->
      {
      }).get();
   }

   /** hides the tasks, deconfigures the application and ends the session */
   public void terminate() throws InterruptedException, ExecutionException
   {
      for (ThreadDMContext t : threads)
      {
         session.dispatchEvent((IDSTaskHiddenEvent)() -> t, null);
      }
      session.dispatchEvent((IDSAppAboutToBeDeconfiguredEvent)() -> appContext, null);
      CCSLaunch.fireAppAboutToBeDeconfigured(app);
      flush();
      app.deConfigure(() ->
      {
      });
      ACTIVE.remove(this);
      DsfSession.endSession(session);
      session.getExecutor().shutdown();
   }
}
