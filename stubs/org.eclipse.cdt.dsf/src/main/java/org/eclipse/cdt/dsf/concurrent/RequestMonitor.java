// Stand-in for CDT DSF's RequestMonitor: the callback of an asynchronous request. done() calls
// handleSuccess or handleFailure on the monitor's executor; by default the parent monitor is completed.
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class RequestMonitor
{
   private final Executor executor;
   private final RequestMonitor parent;
   private IStatus status = Status.OK_STATUS;

   public RequestMonitor(Executor executor, RequestMonitor parent)
   {
      this.executor = executor;
      this.parent = parent;
   }

   public void setStatus(IStatus status)
   {
      this.status = status;
   }

   public IStatus getStatus()
   {
      return status;
   }

   public boolean isSuccess()
   {
      return status.getSeverity() <= IStatus.INFO;
   }

   public void done()
   {
      executor.execute(() ->
      {
         if (isSuccess())
         {
            handleSuccess();
         }
         else
         {
            handleFailure();
         }
      });
   }

   protected void handleSuccess()
   {
      if (parent != null)
      {
         parent.done();
      }
   }

   protected void handleFailure()
   {
      if (parent != null)
      {
         parent.setStatus(status);
         parent.done();
      }
   }
}
