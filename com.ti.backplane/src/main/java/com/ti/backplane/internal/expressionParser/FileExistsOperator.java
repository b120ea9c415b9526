/*
 * Evaluates the one-operand exists function to a Boolean that tells whether the named file is
 * present, and tells listeners when that answer changes. The factory registers the name with one
 * operand and creates the operator; createBinding then builds a Binding from the context's file
 * locator and backplane. Binding.getValue reads the operand, resolves a relative name through the
 * locator and stores both the operand value and the result. While at least one listener is
 * registered, a system job rechecks the stored operand on the backplane realm and notifies
 * listeners when the answer differs from the one getValue last stored.
 */
package com.ti.backplane.internal.expressionParser;

import com.ti.backplane.bind.IBackplane;
import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.bind.IChangedListener;
import com.ti.backplane.bind.IFinished;
import com.ti.backplane.internal.bind.FinishedCallback;
import com.ti.backplane.internal.bind.IFileLocationResolver;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/** Represents the binding evaluator for the <tt>exists</tt> function. (Private) */
class FileExistsOperator
   extends AbstractFunctionOperator<IBindValue, IUriValue>
   implements IUriValue
{  static private final String FN = "exists";

   static private class Factory
      extends AbstractFunctionOperator.Factory<IBindValue, IUriValue>
   {
      Factory()
      {
         super(FN, 1);
      }

      protected AbstractFunctionOperator<IBindValue, IUriValue> createOperator()
      {
         return new FileExistsOperator();
      }
   }

   static class Binding extends AbstractFunctionOperator.Binding<IBindValue>
   {
      /**
       * Delay in milliseconds before each poll; both start and every realm check schedule the next
       * run with it.
       */
      static long POLLING_FILE_EXISTS_TIMEOUT_MS = 1500;

      /**
       * Created on the first listener and kept, so later start and stop cycles reuse the same job.
       */
      private PollingFileExistsJob pollingJob = null;

      class PollingFileExistsJob extends Job
      {
         public PollingFileExistsJob()
         {
            super("checking file(s) exists");

            setPriority(Job.SHORT);
            setSystem(true);
         }

         protected IStatus run(IProgressMonitor monitor)
         {
            // Returning without scheduling ends the polling loop for a cancelled run.
            if (monitor.isCanceled())
               return Status.CANCEL_STATUS;

            // When disabled, nothing is scheduled, so a run that starts after stop ends the loop.
            if (enabled)
            {
               // The check and any notification happen on the realm, and the next poll is
               // scheduled only after that work, so polls never overlap it.
               backplane.getRealm().asyncExec(new Runnable() {
                  public void run()
                  {
                     try
                     {
                        // Notify only when the file's existence differs from the last evaluated value
                        if ((cachedOperandValue != null) &&
                            (exists != doesFileExist(cachedOperandValue.toString())))
                           notifyChangedListeners();
                     }
                     finally
                     {
                        // Scheduling in finally keeps polling alive even if a listener throws;
                        // exists is not updated here, so a differing result notifies again on
                        // every poll until getValue runs.
                        schedule(POLLING_FILE_EXISTS_TIMEOUT_MS);
                     }
                  }
               });
            }

            return Status.OK_STATUS;
         }

         void start()
         {
            // The flag is set before scheduling so the first run sees it.
            enabled = true;
            schedule(POLLING_FILE_EXISTS_TIMEOUT_MS);
         }

         private boolean enabled = false;

         void stop()
         {
            // cancel drops a pending run; clearing the flag makes a run that still starts return
            // without scheduling.
            cancel();
            enabled = false;
         }
      }

      /**
       * Result of the last getValue, which each poll compares against.
       */
      boolean exists = false;
      private IFileLocationResolver fileLocator;
      private IBackplane backplane;
      /**
       * Operand value from the last getValue; while it is null, polls check nothing.
       */
      Object cachedOperandValue = null;

      public Binding(IFileLocationResolver fileLocator, IBackplane backplane)
      {
         this.fileLocator = fileLocator;
         this.backplane = backplane;
      }

      /**
       * Absolute names are checked directly, and relative names go through resolveAppPath, where a
       * null resolution counts as missing. A null name or a missing locator gives false even for
       * an absolute path; for example, "data/x.txt" is not absolute, so the resolved path is
       * checked instead.
       */
      final boolean doesFileExist(String filename)
      {
         boolean result = false;

         if (filename != null && fileLocator != null)
         {
            File file = new File(filename);
            if (!file.isAbsolute())
            {
               filename = fileLocator.resolveAppPath(filename);
               file = (filename != null) ? new File(filename) : null;
            }
            result = (file != null) && file.exists();
         }

         return result;
      }

      public Object getValue()
      {
         // Operand 0 is the only argument, and its toString is used as the file name.
         cachedOperandValue = operands.get(0).getValue();
         exists = (cachedOperandValue != null) && doesFileExist(cachedOperandValue.toString());
         return exists;
      }

      protected String getFunctionName()
      {
         return FN;
      }

      public Class<?> getType()
      {
         return Boolean.class;
      }

      private ArrayList<IChangedListener> changedListeners = new ArrayList<IChangedListener>(5);
      /**
       * The first listener starts polling; the local list lets the job notify listeners and tells
       * removal when the last one is gone.
       */
      public void addChangedListener(IChangedListener listener)
      {
         if (changedListeners.size() == 0)
         {
            if (pollingJob == null)
               pollingJob = new PollingFileExistsJob();

            pollingJob.start();
         }

         changedListeners.add(listener);
         super.addChangedListener(listener);
      }

      public void removeChangedListener(IChangedListener listener)
      {
         // The guard keeps stop from running on a job that was never created.
         if (changedListeners.size() > 0)
         {
            changedListeners.remove(listener);
            super.removeChangedListener(listener);
            if (changedListeners.size() == 0)
               pollingJob.stop();
         }
      }

      final void notifyChangedListeners()
      {
         // One callback is shared by every listener in this notification.
         IFinished finished = new FinishedCallback();

         for(IChangedListener listener: changedListeners)
            listener.onValueChanged(finished);
      }
   }

   static IOperatorFactory<IBindValue, IUriValue> factory = new Factory();

   /**
    * Used by Factory.createOperator.
    */
   public FileExistsOperator(){}
   
   /** Used to construct a function operator which takes one operand.
    * 
    * @param operand  The operand expression.
    */
   public FileExistsOperator(IUriValue operand)
   {
      // Direct construction sets the name and a one-element operand list.
      functionName = FN;
      operands = new ArrayList<IUriValue>(1);
      operands.add(operand);
   }

   protected AbstractFunctionOperator.Binding<IBindValue> createBinding(IBindingContext context)
   {
      // The backplane from the context provides the realm that polling runs on.
      return new Binding(context.getFileLocator(), context.getBackplane());
   }
}
