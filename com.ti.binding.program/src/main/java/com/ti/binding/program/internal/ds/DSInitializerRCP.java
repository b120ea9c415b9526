/*
 * Runs a debug session on the CCE debug engine. start creates an engine application, attaches its
 * event listeners, runs the init script, collects the DSP tasks of every board and reports them to
 * DSSessionManager. terminate ends those sessions, runs the optional end script, deconfigures the
 * application and waits until that completes. restart always terminates and then starts. Before
 * that it may ask the user for confirmation. A non-null app field marks a live session, and
 * lastScriptInfo keeps the script of the last start for the end script and the restart prompt.
 */
package com.ti.binding.program.internal.ds;

import com.ti.backplane.bind.AbstractStatus;
import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.bind.ErrorStatus;
import com.ti.backplane.internal.bind.Status;
import com.ti.binding.program.internal.DSInitScriptInfo;
import com.ti.binding.program.internal.DSSessionManager;
import com.ti.binding.program.internal.ErrorReporter;
import com.ti.binding.program.internal.ProgressLogger;
import com.ti.binding.program.internal.ui.provider.IDSInitializer;
import com.ti.binding.program.internal.ui.provider.IDSInitializerParent;
import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.IDspBoard;
import com.ti.debug.engine.IDspBoards;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspTasks;
import com.ti.debug.engine.IProgressTask;
import com.ti.debug.engine.cce.CCEDebugEngine;
import com.ti.debug.engine.events.data.IEventData;
import com.ti.debug.engine.events.data.IProgressTaskData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.debug.engine.events.types.ISimpleEventListener;
import com.ti.debug.engine.events.types.IStringEventListener;
import com.ti.xpcom.XPCOMException;

import java.io.File;
import java.util.ArrayList;

/**
 * Starts, restarts and terminates the debug session through the CCE debug engine.
 */
public class DSInitializerRCP implements IDSInitializer
{

	/**
	 * Forwards progress updates of one task to ProgressLogger, keyed by the task name given at
	 * construction.
	 */
	class OnTaskChangedListener implements IObjectEventListener<IEventData<IProgressTaskData>> 
	{
		public String taskName;
		public OnTaskChangedListener(String taskName)
		{
			this.taskName = taskName;
		}
		
		public void onEvent(IEventData<IProgressTaskData> eventData)
		{
			IProgressTaskData progressTaskData = eventData.getEventData();
			int percentDone = progressTaskData.getPercentDone();
			String subActivityOfTask = progressTaskData.getSubActivity();
			// Only percentages strictly between 0 and 100 are logged. For example, 40 writes
			// (taskName, subActivity, 40), while 0 or 100 removes the entry.
			if (percentDone != 0 && percentDone != 100)
			{
				ProgressLogger.getInstance().writeLog(taskName, subActivityOfTask, percentDone);
			}
			else
			{
				// At 0% or 100% the progress entry is removed.
				ProgressLogger.getInstance().removeLog(taskName);
			}
		}

	};
	
	/**
	 * For each started engine task, registers a completion listener that removes the task's
	 * progress entry and an update listener that logs its progress. The two fields keep only the
	 * listeners of the most recent task, because each event overwrites them.
	 */
	class OnTaskStartedListener implements IObjectEventListener<IEventData<IProgressTask>> 
	{
		private IStringEventListener onTaskCompletedListener;
		private OnTaskChangedListener onTaskChangedListener;
		
		public void onEvent(IEventData<IProgressTask> eventData)
		{
			final IProgressTask progressTask = eventData.getEventData();
			final String name = progressTask.getName();
			
			onTaskCompletedListener = new IStringEventListener()
			{
				public void onEvent(String result)
				{
					ProgressLogger.getInstance().removeLog(name);
				}					
			};
				
			onTaskChangedListener = new OnTaskChangedListener(name);
			
			progressTask.onCompleted().addIStringEventListener(onTaskCompletedListener);
			progressTask.onUpdate().addIObjectEventListener(onTaskChangedListener);
		}
	};	
	
	/**
	 * True whenever no deconfigure is pending. It is volatile because the deConfigure callback
	 * sets it while disconnectFromDS polls it.
	 */
	volatile boolean termiateCompleted = true;
	IDSPrompter prompter;
	/**
	 * Set to true when start catches an exception.
	 */
	boolean failed = false;
	DSInitScriptInfo lastScriptInfo;
	/**
	 * Filled by start from all boards. It is reset to null, with cpuCount set to 0, when start
	 * begins or fails.
	 */
	IDspTask[] tasks;
	int cpuCount;
	/**
	 * Non-null only while a session exists. It is cleared on script failure, on an exception in
	 * start and in disconnectFromDS.
	 */
	IApplication app;
	IDSInitializerParent parent;
	private OnTaskStartedListener onTaskStarted;

	private IStringEventListener onErrorListener;

	private IStringEventListener onFatalListener;

	private IStringEventListener onInfoListener;

	private IStringEventListener onWarningListener;

	public DSInitializerRCP(IDSInitializerParent parent)
	{
		this.parent = parent;
	}
	
	private IStatus start(DSInitScriptInfo info)
	{
		// A one-element array lets the anonymous error and fatal listeners store a status that
		// start checks after the script runs. The last message received wins.
		final Status[] dsErrorStatus = new Status[1];

		IStatus errorStatus = null;
		try
		{
			lastScriptInfo = info;
			tasks = null;
			cpuCount = 0;
			
			IScriptWriter writer = new IScriptWriter()
			{
				public void write(String message)
				{
					parent.reportError(message);
				}				
			};

			// A new engine instance is created on each start. Listeners are attached before the
			// script runs so that messages raised during the script are captured.
			app = new CCEDebugEngine.Factory().createInstance();
			DSScriptExecutor scriptExecutor = new DSScriptExecutor();
			
			onErrorListener = new IStringEventListener() {
				public void onEvent(String error) {
					dsErrorStatus[0] = new ErrorStatus(error);
				}
			};

			onFatalListener = new IStringEventListener() {
				public void onEvent(String fatal) {
					dsErrorStatus[0] = new ErrorStatus(fatal);
				}
			};

			onInfoListener = new IStringEventListener() {
				public void onEvent(String info) {
					parent.reportError(info + "\n");
				}
			};

			onWarningListener = new IStringEventListener() {
				public void onEvent(String warning) {
					parent.reportError(warning + "\n");
				}
			};

			onTaskStarted = new OnTaskStartedListener();
			
			app.onTaskStart().addIObjectEventListener(onTaskStarted);
			app.onError().addIStringEventListener(onErrorListener);
			app.onFatal().addIStringEventListener(onFatalListener);
			app.onInfo().addIStringEventListener(onInfoListener);
			app.onWarning().addIStringEventListener(onWarningListener);

			// Null means the script succeeded. Any other status ends start and clears app, so
			// hasDebugSession returns false.
			errorStatus = scriptExecutor.run(info, writer);
			if (errorStatus != null)
			{
				app = null;
				writer.write(errorStatus.getMessage());
				
				return errorStatus;
			}
			// Catches errors the engine reported through events even when the script itself
			// returned success.
			if (dsErrorStatus[0] != null)
			{
				app = null;
				writer.write(dsErrorStatus[0].getMessage());
				return dsErrorStatus[0];
			}
			//list all DSPs	
			ArrayList<IDspTask> dspTasks = new ArrayList<IDspTask>();
			// Flattens tasks board by board, in index order. For example, two boards with 1 and 2
			// tasks give cpuCount 3, with the first board's task at index 0.
			IDspBoards coDspBoards = app.getDspBoards();
			int nBoards = coDspBoards.getCount();
			for (int i = 0; i < nBoards; i++)
			{
				IDspBoard coDspBoard = coDspBoards.getItem(i);
				IDspTasks coDspTasks = coDspBoard.getDspTasks();
				int nTasks = coDspTasks.getCount();
				for (int j = 0; j < nTasks; j++)
				{
					IDspTask coDspTask = coDspTasks.getItem(j);
					dspTasks.add(coDspTask);
				}
			}
			cpuCount = dspTasks.size();
			this.tasks = new IDspTask[cpuCount];
			for (int i = 0; i < cpuCount; i++)
			{
				tasks[i] = dspTasks.get(i);
			}
		} 
		catch (Exception e)
		{
			// Any exception resets the session state and is returned as an error status. The
			// session manager is then not notified.
			this.failed = true;
			tasks = null;
			cpuCount = 0;
			app = null;
			
			parent.reportError("Program Init Error:" + e);
			return AbstractStatus.createErrorStatus(e.getMessage());
		}

		// Reached only on success. A null return means the start worked.
		notifyDSSessionManager();
		return null;
	}

	/**
	 * Fires sessionStarted for each task, then appConfigured for the application, and finally
	 * activates the first task.
	 */
	void notifyDSSessionManager()
	{
		try
		{
			for (IDspTask task: tasks)
			{
				String taskId = task.getFullPathName();
				DSSessionManager.getInstance().fireSessionStarted(task, taskId);
			}
			
			DSSessionManager.getInstance().fireAppConfigured(app);
			
			if (tasks != null && tasks.length > 0)
			{
				DSSessionManager.getInstance().fireSessionActivated(tasks[0], tasks[0].getFullPathName());
			}
		} 
		catch (XPCOMException ex)
		{
			ErrorReporter.report("DSDebugSession.notifyDSSessionManager() exception" + ex);
		}
	}

	public void terminate()
	{
		// The active session is cleared first. Then each task gets sessionEnding before the engine
		// is disconnected.
		DSSessionManager.getInstance().fireSessionActivated(null, null);
		if (tasks != null)
		{
			for (IDspTask task: tasks)
			{
				String taskId = task.getFullPathName();
				DSSessionManager.getInstance().fireSessionEnding(task, taskId);
			}
		}
		disconnectFromDS();
	}

	public void disconnectFromDS()
	{
		// With no application, termiateCompleted stays true and the wait loop below returns at
		// once.
		if(app != null)
		{
			// Cleared before deConfigure so the loop waits for its callback. The catch block sets
			// it back to true so a failure cannot block forever.
			termiateCompleted = false;
			try 
			{
				runEndScript();
				app.deConfigure(new ISimpleEventListener() {
					public void onEvent() {
						termiateCompleted = true;
					}
					
				});
			}
			catch(Exception e)
			{
				parent.reportError("Program Termiate Exception:" + e);
				termiateCompleted = true;
			}
			
			// Cleared at once, even while deConfigure may still be pending, so hasDebugSession
			// reports false during the wait.
			app = null;
		}
		
		// We want to block until termination.
		while(!termiateCompleted)
		{
		    try
            {
                // Polls every 100 ms. An interrupt is swallowed and polling continues until the
                // callback fires.
                Thread.sleep(100);
            }
            catch (InterruptedException e)
            {
            }
		}
	}
	
	public void setPrompter(IDSPrompter prompter)
	{
		this.prompter = prompter;
	}
	
	/** <code>runEndScript()</code> will perform the clean
	 * up required after the debug session is terminated.
	 */
	private void runEndScript()
	{
		// called from 'disconnectFromDS()' before the application is deconfigured
		try
		{
			// Without a previous start there is no script to derive an end script from.
			if(this.lastScriptInfo == null)
			{
				return;
			}
			
			String path = lastScriptInfo.getEndScriptPath();
			File file = new File(path);
			
			// The end script is optional. If no file exists at the path, nothing runs.
			if(!file.exists())
			{
				return;
			}

			IScriptWriter writer = new IScriptWriter()
			{
				public void write(String message)
				{
					ErrorReporter.report(message);
				}				
			};
			
			DSScriptExecutor executor = new DSScriptExecutor();
			DSInitScriptInfo endScriptInfo = lastScriptInfo.createEndScript();
			
			IStatus result = executor.run(endScriptInfo, writer);
			if(result != null)
			{
				ErrorReporter.report(result.getMessage());
			}
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t.getMessage());
		}
	}

	/**
	 * <code>hasDebugSession</code> will return whether the debug session is started or not.
	 * @return <code>true</code> if debug session exists. <code>false</code> otherwise
	 */
	public boolean hasDebugSession()
	{
		if(app != null)
		{
			return true;
		}
		return false;
	}
	
	@Override
	public IStatus restart(DSInitScriptInfo info) 
	{
		// A prompt is possible only with a live session, a remembered script and a prompter set
		// through setPrompter.
		if(this.hasDebugSession() && this.lastScriptInfo != null && this.prompter != null)
		{
			String message = "Application '" + this.lastScriptInfo.getAppName() + "' is currently running.\n";
			boolean isSameApp = info.getAppName().equals(this.lastScriptInfo.getAppName());
			if(isSameApp)
			{
				message += "Would you like to restart it?";
			}
			else
			{
				message += "Would you like to run the application '" + info.getAppName() + "' instead?";
			}
			// the user is only asked when a different application is to be run
			if(!isSameApp && this.prompter.prompt("Restart Application", message) == IDSPrompter.Result.no)
			{
				message = "Restart Cancelled. Application '" + this.lastScriptInfo.getAppName() + "' remains running.\n";
				this.parent.reportError(message);
				return AbstractStatus.createErrorStatus(message);
			}
		}
		
		// Runs whenever the prompt did not return no, even with no session, and then returns the
		// start status, which is null on success.
		this.terminate();
		return this.start(info);
	}
}
