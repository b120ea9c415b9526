/*
 * Runs a launch script for the debug engine, blocks the caller until the launch ends, and turns
 * any recorded failure into an error status. restart terminates existing launches and subscribes
 * three listeners: script interpreter output, application-configured notifications from
 * DSSessionManager, and launch-progress changes from CCSLaunch. It then starts the script and
 * polls volatile flags that those listeners set. When the launch creates an application, its
 * error, fatal, warning, info and task-start events are hooked, and the first three write into a
 * shared status slot that restart inspects after the wait. Progress of engine tasks is mirrored
 * into ProgressLogger.
 */
package com.ti.ccstudio.binding.program.ui;

import com.ti.backplane.bind.AbstractStatus;
import com.ti.backplane.bind.IStatus;
import com.ti.binding.program.internal.DSInitScriptInfo;
import com.ti.binding.program.internal.DSSessionManager;
import com.ti.binding.program.internal.ProgressLogger;
import com.ti.binding.program.internal.ui.provider.IDSInitializer;
import com.ti.binding.program.internal.ui.provider.IDSInitializerParent;
import com.ti.ccstudio.debug.launch.CCSLaunch;
import com.ti.ccstudio.debug.launch.ScriptedLaunchInfo;
import com.ti.ccstudio.debug.ui.launch.CCSLauncher;
import com.ti.ccstudio.rhino.IRhinoOutput;
import com.ti.ccstudio.rhino.RhinoPlugin;
import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.IProgressTask;
import com.ti.debug.engine.events.data.IEventData;
import com.ti.debug.engine.events.data.IProgressTaskData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.events.types.IStringEventListener;

import java.io.IOException;

public class DSInitializerCCS implements IDSInitializer {

    /**
     *
     * Logs the progress updates of a task
     */
    class OnTaskChangedListener implements IObjectEventListener<IEventData<IProgressTaskData>> {


        public String taskName;

        public OnTaskChangedListener(String name)
        {
            taskName = name;
        }

        public void onEvent(IEventData<IProgressTaskData> data)
        {
            IProgressTaskData taskData = data.getEventData();
            int percent = taskData.getPercentDone();
            String action = taskData.getSubActivity();

            // Only intermediate percentages are logged; 0 or 100 removes the entry. For updates of
            // 0, 40 and 100 the calls are removeLog, writeLog at 40, then removeLog.
            if ((percent != 0) && (percent != 100))
            {
                ProgressLogger.getInstance().writeLog(taskName, action, percent);
            }
            else
            {
                ProgressLogger.getInstance().removeLog(taskName);
            }
        }

    }

    /**
     *
     * This is the class that listens for task starting
     */
    class OnTaskStartedListener implements IObjectEventListener<IEventData<IProgressTask>> {

        private IStringEventListener onTaskCompletedListener;

        private OnTaskChangedListener onTaskChangedListener;

        public void onEvent(IEventData<IProgressTask> data)
        {
            IProgressTask task = data.getEventData();
            final String name = task.getName();

            // New listeners are created for each started task and capture its name, so completion
            // removes that task's progress entry.
            this.onTaskCompletedListener = new IStringEventListener() {
                public void onEvent(String data)
                {
                    ProgressLogger.getInstance().removeLog(name);
                }
            };

            this.onTaskChangedListener = new OnTaskChangedListener(name);

            task.onCompleted().addIStringEventListener(onTaskCompletedListener);

            task.onUpdate().addIObjectEventListener(onTaskChangedListener);
        }

    }

    /**
     * Receives interpreter output lines, info messages and the final error message.
     */
    IDSInitializerParent parent;

    /**
     * @param parent receiver of reported errors and output
     */
    DSInitializerCCS(IDSInitializerParent parent)
    {
        super();
        this.parent = parent;
    }


    /**
     * Both flags are written from listener callbacks on other threads and read by the polling
     * loops in restart; volatile makes those writes visible to the waiting thread.
     */
    volatile boolean launchingCompleted = false;
    volatile boolean launchingStarted  = false;

    DSSessionManager.IDSSessionListener acListener = null;
    CCSLaunch.ILaunchInProgressListener lipListener = null;
    IRhinoOutput rhinoListener = null;

    /**
     * Accumulates interpreter output characters until a carriage return ends a line.
     */
    String bufferedString = "";

    /**
     * Returns null both when launching was not possible and when no failure was recorded.
     * Otherwise it returns an error status whose message has also been passed to
     * parent.reportError.
     */
    public IStatus restart(DSInitScriptInfo info)
    {
        // Kill existing
        CCSLauncher.terminateAll();

        // Start a new one
        if (CCSLaunch.getCanLaunch())
        {
            // Clean exception of the previous run if the exception is set
            CCSLaunch.setMRLaunchScriptException(null);

            //////////////////////
            // Convert info to ScriptedLaunchInfo object
            //////////////////////
            String configFile = info.getVars().get("appConfigFile");
            ScriptedLaunchInfo target = new ScriptedLaunchInfo(configFile, info.getPath(), info.getVars());

            // Clears the flags and error left by a previous restart so stale values cannot end
            // this wait or fail this run.
            launchingCompleted = false;
            launchingStarted  = false;
            dsErrorStatus[0] = null;

            // Listeners are added before launchScript so events fired during the launch are not
            // missed, and they are removed only after both waits.
            subscribeRhinoListener();
            subscribeAppConfigured();
            subscribeLaunchInProgress();

            // Launch the script
            CCSLauncher.launchScript(target);

            waitLaunchInProgress();
            waitForLauncingToComlete();

            unsubscribeLaunchInProgress();
            unsubscribeAppConfigured();
            unsubscribeRhinoListener();

            // Check if failure has been set
            Exception mrException = CCSLaunch.getMRLaunchScriptException();
            // The launch-script exception takes precedence; the status gathered from application
            // events is used only when no exception was set.
            if (mrException != null)
            {
                // Unset exception
                CCSLaunch.setMRLaunchScriptException(null);

                final String msg = mrException.getMessage();
                parent.reportError(msg);

                return AbstractStatus.createErrorStatus(msg);

            }
            else if (dsErrorStatus[0] != null)
            {
                CCSLaunch.setMRLaunchScriptException(null);

                final String msg = dsErrorStatus[0].getMessage();
                parent.reportError(msg);

                return AbstractStatus.createErrorStatus(msg);
            }
        }
        return null;
    }

    private void subscribeAppConfigured()
    {
        // Only onAppConfigured has an effect: it marks the launch complete for
        // waitForLauncingToComlete.
        acListener = new DSSessionManager.IDSSessionListener()
        {
            public void onSessionStarted(String handle)
            {
                // do nothing
            }

            public void onSessionEnding(String handle)
            {
                // do nothing
            }

            public void onSessionActivated(String handle)
            {
                // do nothing
            }

            public void onAppConfigured()
            {
                launchingCompleted = true;
            }


        };
        DSSessionManager.getInstance().addSessionListener(acListener);
    }

    private void unsubscribeAppConfigured()
    {
        if (acListener != null)
        {
            DSSessionManager.getInstance().removeSessionListener(acListener);
            acListener = null;
        }
    }

    private void subscribeLaunchInProgress()
    {
        lipListener = new CCSLaunch.ILaunchInProgressListener()
        {
            // Any change of the in-progress value, whatever the new value is, counts as the launch
            // having started.
            public void onChanged(boolean newValue)
            {
                launchingStarted = true;
            }

            // The new application gets the event listeners so that its errors reach dsErrorStatus
            // while restart is waiting.
            public  void onAppCreated(IApplication app)
            {
                if (app != null)
                {
                    application = app;
                    addApplicationListeners();
                }
            }

            // Listeners are detached only from the application they were added to.
            public void onAppAboutToBeDeconfigured(IApplication app)
            {
                if (application.equals(app))
                {
                    removeApplicationListeners();
                    application = null;
                }
            }

        };
        CCSLaunch.addLaunchInProgressChangeListener(lipListener);
    }

    private void unsubscribeLaunchInProgress()
    {
        if (lipListener != null)
        {
            CCSLaunch.removeLaunchInProgressChangeListener(lipListener);
            lipListener = null;
        }
    }

    /**
     * Polls every 100 ms; an interrupt is swallowed and polling continues.
     */
    private void waitLaunchInProgress()
    {
        // Wait "launchingStarted" to be set to true
        while (!launchingStarted)
        {
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
                // ignore
            }
        }
    }

    /**
     * Polls every 300 ms until onAppConfigured sets launchingCompleted or CCSLaunch reports that
     * launching is possible again; interrupts are ignored.
     */
    private void waitForLauncingToComlete()
    {
        // Wait till the launcher is completed
        while(!launchingCompleted)
        {
            // Handling the cancel case: if launching is possible again before
            // an "onAppConfigured" event set "launchingCompleted", stop waiting
            if (CCSLaunch.getCanLaunch())
            {
                return;
            }

            try
            {
                Thread.sleep(300);
            }
            catch (InterruptedException e)
            {
                // ignore
            }
        }
    }

    // subscribe rhino output to capture error when the interpreter script cannot
    // be executed
    private void subscribeRhinoListener()
    {
        // Each character except a newline is appended, and a carriage return flushes the buffer,
        // including itself, to the parent. For output "bad\r\n" the parent receives "bad\r" and
        // the newline is dropped. Characters after the last carriage return stay buffered into the
        // next restart.
        rhinoListener = new IRhinoOutput() {
            public void output(int c) throws IOException
            {
                if (c != '\n')
                {
                    bufferedString += (char)c;
                }

                if (c == '\r')
                {
                    parent.reportError(bufferedString);
                    bufferedString = "";
                }
            }
        };

        RhinoPlugin.addOutputListener(rhinoListener);
    }

    private void unsubscribeRhinoListener()
    {
        if (rhinoListener != null)
        {
            RhinoPlugin.removeOutputListener(rhinoListener);
            rhinoListener = null;
        }

    }

    /**
     * One-element holder that the error, fatal and warning listeners overwrite, so the last
     * message wins. An error "A" followed by a warning "B" makes restart report "B".
     */
    private final IStatus[] dsErrorStatus = new IStatus[1];

    private IApplication application;

    private OnTaskStartedListener onTaskStarted;

    private IStringEventListener onErrorListener;

    private IStringEventListener onFatalListener;

    private IStringEventListener onInfoListener;

    private IStringEventListener onWarningListener;

    /**
     * Replaces the listener fields on each call, so removeApplicationListeners detaches only the
     * most recently added set.
     */
    private void addApplicationListeners()
    {
        if (this.application == null)
        {
            return;
        }

        // Listen for errors
        this.onErrorListener = new IStringEventListener() {
            public void onEvent(final String data)
            {
                dsErrorStatus[0] = AbstractStatus.createErrorStatus(data);
            }
        };

        // Listen for fatals
        this.onFatalListener = new IStringEventListener() {
             public void onEvent(final String data)
             {
                 dsErrorStatus[0] = AbstractStatus.createErrorStatus(data);
             }
        };

        // Listen for info
        this.onInfoListener = new IStringEventListener() {
            public void onEvent(final String data)
            {
                // Info messages reach the parent with a trailing newline but never set the error
                // status.
                parent.reportError(data + "\n");
            }
        };

        // Listen for warnings
        this.onWarningListener = new IStringEventListener() {
            public void onEvent(final String data)
            {
                dsErrorStatus[0] = AbstractStatus.createErrorStatus(data);
            }
        };

        // Listen for Tasks as they start
        this.onTaskStarted = new OnTaskStartedListener();

        // Add the listeners
        this.application.onTaskStart().addIObjectEventListener(this.onTaskStarted);
        this.application.onError().addIStringEventListener(this.onErrorListener);
        this.application.onFatal().addIStringEventListener(this.onFatalListener);
        this.application.onInfo().addIStringEventListener(this.onInfoListener);
        this.application.onWarning().addIStringEventListener(this.onWarningListener);
    }

    /**
     * Each listener is removed only if its field is set.
     */
    private void removeApplicationListeners()
    {
        if (this.application == null)
        {
            return;
        }

        // Remove the listeners.
        if (this.onTaskStarted != null)
        {
            this.application.onTaskStart().removeIObjectEventListener(this.onTaskStarted);
        }
        if (this.onErrorListener != null)
        {
            this.application.onError().removeIStringEventListener(this.onErrorListener);
        }
        if (this.onFatalListener != null)
        {
            this.application.onFatal().removeIStringEventListener(this.onFatalListener);
        }
        if (this.onInfoListener != null)
        {
            this.application.onInfo().removeIStringEventListener(this.onInfoListener);
        }
        if (this.onWarningListener != null)
        {
            this.application.onWarning().removeIStringEventListener(this.onWarningListener);
        }
    }

}
