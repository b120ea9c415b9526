/*
 * Process-wide realm that runs submitted work one task at a time on a single scheduled-executor
 * thread. asyncExec wraps each runnable so that the first wrapped task to run records its thread
 * as the realm thread. Throwables are printed instead of propagating, and when
 * BackplanePlugin.DEBUG is on, each task's run time and class are logged. assertOnRealmThread
 * checks, when assertions are enabled, that the caller is on that thread, and passes before any
 * task has run.
 */
package com.ti.backplane.internal.bind;

import com.ti.backplane.bind.IRealm;
import com.ti.backplane.internal.BackplanePlugin;
import com.ti.backplane.internal.IDebugFilter;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class DefaultRealm implements IRealm 
{
    
    protected static DefaultRealm instance = new DefaultRealm();
    ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    
    static Thread realmThread = null;
    
    public static IRealm getInstance() 
    {
        return instance;
    }

    private static class ReportingRunnable implements Runnable 
    {
        
        Runnable runnable;
        
        ReportingRunnable(Runnable runnable) 
        {
            this.runnable = runnable;
        }
        
        public void run() 
        {
            if (realmThread == null)
            {
                // this block and the DEBUG check below are not thread safe
                realmThread = Thread.currentThread();
            }
            
            try 
            {
                long startTime = 0;
                if (BackplanePlugin.DEBUG)
                {
                    startTime = System.currentTimeMillis();
                }
                runnable.run();
                if (BackplanePlugin.DEBUG)
                {
                    long duration = System.currentTimeMillis() - startTime;

                    String className = runnable.getClass().toString();
                    
                    BackplanePlugin.debug("DefaultRealm.run time = " + duration + " Class = "+ className, IDebugFilter.UPDATE);
                }
            }
            catch(Throwable t) 
            {
                // Catching here keeps a task's failure from reaching the executor, so the worker
                // thread recorded in realmThread keeps running later tasks.
                t.printStackTrace();
            }
        }
    }
    
    public void asyncExec(Runnable runnable) 
    {
        executor.execute(new ReportingRunnable(runnable));
    }
    
    public static void assertOnRealmThread()
    {
        assert (realmThread == null || realmThread == Thread.currentThread());
    }

}
