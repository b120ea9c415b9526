/*
 * Holds one progress record of task, activity and percentage, and publishes it to shared bind
 * values every half second from a background system job. Callers update the record with writeLog
 * and clear it with removeLog. The job's refresh copies the fields under the object lock and
 * passes the writes to the realm thread. The singleton is created, and its job started, when the
 * class loads.
 */
package com.ti.binding.program.internal;

import com.ti.backplane.internal.SharedBindValues;
import com.ti.backplane.internal.bind.DefaultRealm;
import com.ti.debug.engine.framework.Disposable;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ProgressLogger extends Disposable {

	class Log {
		String activity;
		int percentage;
	}

	static ProgressLogger sInstance = new ProgressLogger();
	
	// Bind Notations
	static String taskBindingName =  ProgramModelBase.getGlobalName(ProgramModelBase.PROGRESS_TASK_NAME);
	/**
	 * Global names resolve through getGlobalName, e.g. "PROGRAM.$progress.activityName".
	 */
	static String activityBindingName =  ProgramModelBase.getGlobalName(ProgramModelBase.PROGRESS_ACTIVITY_NAME);
	static String percentageBindingName =  ProgramModelBase.getGlobalName(ProgramModelBase.PROGRESS_TASK_PERCENT);
	
	// Delimiter
	public static String LINE_DELIMITER ="<#@sep@#>";
	
	private Job refreshJob;
	
	private String activity = "";
	private int percentage;
	private String task = "";
	
	public static ProgressLogger getInstance() {
		return sInstance;
	}
	
	/**
	 * Scheduling the job here means publishing starts as soon as the singleton exists.
	 */
	private ProgressLogger(){	
		startRefreshJob();
	}
	
	@Override
	public void dispose() {
		if(refreshJob != null){
			refreshJob.cancel();
			// A pass that is still running is given up to two seconds to finish.
			if(refreshJob.getState() != Job.NONE){
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {		
				}
			}
		}
	}
	
	private void startRefreshJob(){
		refreshJob = new Job("Refesh Progress Logger"){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				refresh();
				// The job reschedules itself 500 ms later unless cancelled, which produces the
				// half-second publish cycle.
				if(!monitor.isCanceled()){
					schedule(500);
				}
				return Status.OK_STATUS;
			}
		};
		refreshJob.setSystem(true);
		refreshJob.schedule();
	}
	
	private synchronized void refresh(){		
		// Copying under the lock gives the realm runnable a consistent snapshot, even if writeLog
		// runs before it executes.
		final String task = this.task;
		final String activity = this.activity;
		final int percentage = this.percentage;
		DefaultRealm.getInstance().asyncExec(new Runnable(){
			@Override
			public void run() {
				SharedBindValues.getInstance().setValue(taskBindingName,task);
				SharedBindValues.getInstance().setValue(activityBindingName, activity);
				SharedBindValues.getInstance().setValue(percentageBindingName, percentage);
			} 
		});
	}
	
	public synchronized void writeLog(String task, String activity, int percentage){
		// The first task to write claims the record. Example: once task "A" is set, writeLog("B",
		// ...) is ignored until removeLog("A") clears it.
		if(this.task.isEmpty() || this.task.equals(task)){
			this.task = task;
			this.activity =  activity;
			this.percentage =  percentage;			
		}
	}
	
	public synchronized void removeLog(String id){
		// Only the owning task id clears the record; other ids leave it unchanged.
		if(task.equals(id)){
			task = "";
			activity = "";
			percentage = 0;
		}
	}
}
