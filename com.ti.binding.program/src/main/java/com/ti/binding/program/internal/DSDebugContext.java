/*
 * Wraps the debug server task for one named CPU. Expression reads and writes pass to that task, or
 * fail with an error status when there is no task. Equality and hash use only the name. While at
 * least one update listener is registered, a single server listener stays attached; it builds a
 * deferred-update counter from the server's callback and hands it to every local listener.
 * setEnabled creates the task when a session with this name exists and disposes it otherwise.
 */
package com.ti.binding.program.internal;

import com.ti.backplane.bind.AbstractStatus;
import com.ti.backplane.internal.update.IUpdateCompletedCallback;
import com.ti.backplane.internal.update.IUpdateListener;
import com.ti.backplane.internal.update.UpdateCompletedCounter;
import com.ti.binding.program.internal.ds.DSTask;
import com.ti.debug.engine.IDspTask;

import java.util.ArrayList;

/**
 * DSDebugContext provides wrapper implementation for underlying debug server task.
 */
public class DSDebugContext implements IDebugContext {
	/**
	 * Underlaying debug server task
	 */
	DSTask fDsTask;
	
	IDspTask fDspTask;
	
	/**
	 * Unique name for this context. 
	 */
	String fName;
	
	protected UpdateCompletedCounter updateCompletedCounter;
	protected ArrayList<IUpdateListener> updateListeners = new ArrayList<IUpdateListener>();
	protected IUpdateListener serverUpdateListener = null;
	
	ProgramModelBase model;
		
	/**
	 * Creates instance of the DSDebugContext
	 */
	DSDebugContext(ProgramModelBase model, String name) {
		fName = name;
		this.model = model;
		DSSessionManager sessionManager = DSSessionManager.getInstance();
		// The task exists only if a session with this name is already open when the context is
		// built.
		setEnabled( sessionManager.hasSession(name) );
	}
	
	public String getName() {
		return fName;
	}
	
	public boolean equals(Object obj)
    {
		if (obj instanceof DSDebugContext)
		{
			if (java.util.Objects.equals(fName, ((DSDebugContext)obj).fName))
				return true;
			else
				return false;
		}
		return false;
    }
	
	public int hashCode()
	{
		return fName != null ? fName.hashCode() : 0;
	}
	
	public String toString() {
		return fName;
	}
	
	public ICancelable requestSet(String expression, Object value, IRequestCompletedCallback callback) {
		if (fDsTask != null){
				return fDsTask.requestSet(expression, value, callback);
		}
		else {
			// The callback runs synchronously here, and null is returned as the cancel handle.
			callback.done(null, AbstractStatus.createErrorStatus("Debbuger task is not set"));
		}
		return null;
	}

	public  ICancelable requestGet(String expression, IRequestCompletedCallback callback) {
		if (fDsTask != null){
			return fDsTask.requestGet(expression, callback);
		}
		else {
			callback.done(null, AbstractStatus.createErrorStatus("Debbuger task is not set"));
		}
		return null;
	}

	protected void connectToServerUpdate(IUpdateListener updateListener) {
		if (fDsTask != null)
			fDsTask.addUpdateListener(updateListener);
	}

	protected void disconnectFromServerUpdate(IUpdateListener updateListener )
	{
		if( fDsTask!=null ) 
			fDsTask.removeUpdateListener(updateListener);
	}

	public void dispose() {
		if (fDsTask != null){
			disconnectFromServerUpdate(serverUpdateListener);
			fDsTask.dispose();
			fDsTask = null;
		}
		fDspTask = null;
	}

	public void deferredUpdateInc() {
		if (updateCompletedCounter!=null)
		{
			updateCompletedCounter.inc();
		}
	}

	public void deferredUpdateDec() {
		if (updateCompletedCounter!=null)
		{
			updateCompletedCounter.dec();
			// Once the counter reports zero it is dropped, and later increments are ignored until
			// the next server update creates a new one.
			if( updateCompletedCounter.hasReachedZero() ) 
				updateCompletedCounter = null;
		}
	}

	public void addUpdateListener(IUpdateListener listener) 
	{
		updateListeners.add(listener);
		// Only the first listener connects to the server; later ones share the same server
		// listener.
		if (updateListeners.size()==1)
		{
			serverUpdateListener = new IUpdateListener() {
				public void update(IUpdateCompletedCallback updateCompelted) 
				{
					startDeferredUpdate(updateCompelted);				
					for (int i=0;i<updateListeners.size();++i)
						updateListeners.get(i).update(updateCompletedCounter);
				}};
			connectToServerUpdate(serverUpdateListener);
		}
	}

	public void removeUpdateListener(IUpdateListener listener) 
	{
		updateListeners.remove(listener);
		if (updateListeners.size()==0)
		{
			disconnectFromServerUpdate(serverUpdateListener);
			serverUpdateListener = null;
		}
	}
	
	protected void startDeferredUpdate( IUpdateCompletedCallback updateCompelted ) {
		if( updateCompelted!=null ) {
			updateCompletedCounter = new UpdateCompletedCounter(updateCompelted);
		}
	}

	/**
	 * If "Enabled" is true, create the ds task here if possible.
	 * 
	 * Disable: dispose any existing ds tasks and remove any listeners on the task.
	 */
	void setEnabled(boolean enabled) {
		if( enabled ) {
			if( fDspTask!=null ) return;
			IDspTask newTask = DSSessionManager.getInstance().getTask(fName);
			if( newTask!=null ) {
				fDspTask = newTask;
				fDsTask = new DSTask(fDspTask);
				// A task that fails to initialise is discarded, which leaves the context without a
				// task so a later setEnabled(true) can try again.
				if( !fDsTask.initialzed() ) {
					fDsTask = null;
					fDspTask = null;
				}
				// Reattaches an existing server listener to the new task so that listeners
				// registered earlier still receive updates.
				if (serverUpdateListener != null)
					connectToServerUpdate(serverUpdateListener);
			}
		}
		else {
			dispose();
		}
	}
}
