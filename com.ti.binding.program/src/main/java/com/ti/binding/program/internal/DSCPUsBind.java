/*
 * Keeps an ArrayList of task names from the session manager as its value and refreshes it whenever
 * a session starts or ends. The listener registered in the constructor stays attached until
 * dispose removes it. Activation and app-configured events leave the list unchanged.
 */
package com.ti.binding.program.internal;

import com.ti.backplane.bind.IDisposable;

import java.util.ArrayList;

/**
 * List of Strings representing the names of CPUs configured in testbench
 * 
 */
public class DSCPUsBind extends DSBaseValueBind implements IDisposable {

	DSSessionManager sessionManager;
	
	DSSessionManager.IDSSessionListener listener;
	
	DSCPUsBind(ProgramModelBase model) {
		super(model, model.getSessionManager().getCopyOfTaskNames(), ArrayList.class);
		sessionManager = model.getSessionManager();
		listener = new DSSessionManager.IDSSessionListener() {

			public void onSessionStarted(String name) {
				updateSessions();
			}

			public void onSessionEnding(String name) {
				updateSessions();
			}

			public void onSessionActivated(String name) {
			}

			public void onAppConfigured() {
			}
			
		};
		sessionManager.addSessionListener(listener);
	}
	
	@SuppressWarnings("unchecked")
	void updateSessions() {
		// The names are copied on the calling thread, and the value is set later inside the
		// backplane realm's asyncExec, so the stored list is the one taken when the event fired.
		final ArrayList copiedValue = new ArrayList(getModel().getSessionManager().getCopyOfTaskNames());
		getModel().getBackplane().getRealm().asyncExec(new Runnable() { 
			public void run() {
				DSCPUsBind.this.setValue(copiedValue, null);
			}
		});
	}
	
	public void dispose() {
		if (ProgramModelPlugin.DEBUG)
			ProgramModelPlugin.debug(getTraceName() + ".dispose()",
				IDebugFilter.LIFECYCLE);
		if( sessionManager!=null ) {
			sessionManager.removeSessionListener(listener);
			sessionManager = null;
			listener = null;
		}
	}
}
