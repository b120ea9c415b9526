/*
 * Tracks named debug sessions for the process through one shared instance, and relays session
 * events to registered listeners. Callers report events through the fire methods. Each one updates
 * the name-to-task map, the start-order list, the active session or the configured application
 * before it notifies each listener. Readers query that state through hasSession, getActive,
 * getTask, getCopyOfTaskNames and getApplication.
 */
package com.ti.binding.program.internal;

import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.IDspTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class DSSessionManager {
    static DSSessionManager sInstance;
    
    /**
     * Creates the shared instance on first use; being synchronized, concurrent first calls get the
     * same object.
     */
    public static synchronized DSSessionManager getInstance() {
        if(sInstance==null) {
            sInstance = new DSSessionManager();
        }
        return sInstance;
    }

    IApplication app;
    HashSet<IDSSessionListener> fListeners;
    HashMap<String,IDspTask> fSessions;     // maps name to task
    /**
     * Session names in start order, each at most once; a restarted name moves to the end.
     */
    ArrayList<String> fOrderedSessionNames;
    String fActiveName;
    IDspTask fActiveTask;
    
    public DSSessionManager() {
        fListeners = new HashSet<>();
        fSessions = new HashMap<>();
        fOrderedSessionNames = new ArrayList<>();
        fActiveName = null;
        fActiveTask = null;
        app = null;
    }
    
    public void addSessionListener(IDSSessionListener listener) {
        fListeners.add(listener);
    }

    public void removeSessionListener(IDSSessionListener listener) {
        fListeners.remove(listener);
    }
    
    public void fireSessionStarted(IDspTask dspTask, String name) {
        fSessions.put(name, dspTask);
        // Removing first keeps each name unique: starting "a", then "b", then "a" again yields
        // ["b", "a"].
        fOrderedSessionNames.remove(name);
        fOrderedSessionNames.add(name);
        for(IDSSessionListener listener: fListeners) {
            listener.onSessionStarted(name);
        }
    }
    
    public void fireAppConfigured(IApplication app) {
        this.app = app;
        for(IDSSessionListener listener: fListeners) {
            listener.onAppConfigured();
        }
    }

    public void fireSessionEnding(IDspTask dspTask, String name) {
        fSessions.remove(name);        
        fOrderedSessionNames.remove(name);
        if(name.equals(fActiveName)) {
            fActiveName = null;
            fActiveTask = null;
        }
        // Listeners are iterated from a copy so one may remove itself inside onSessionEnding
        // without breaking the loop.
        HashSet<IDSSessionListener> copy = new HashSet<>(fListeners);
        for(IDSSessionListener listener: copy) {
            listener.onSessionEnding(name);
        }
        // The application is forgotten once the last session ends, and only fireAppConfigured sets
        // it again.
        if(fSessions.isEmpty()) {
            app = null;
        }
    }
    
    public void fireSessionActivated(IDspTask dspTask, String name) {
        fActiveName = name;
        fActiveTask = dspTask;
        for(IDSSessionListener listener: fListeners) {
            listener.onSessionActivated(name);
        }
    }
    
    public boolean hasSession(String name) {
        // A name mapped to a null task counts as absent.
        if(fSessions.get(name)==null) {
            return false;
        }
        return true;
    }
    
    public String getActive() {
        return fActiveName;
    }

    public IDspTask getTask(String name) {
        return fSessions.get(name);
    }

    /**
     * Returns a copy, so callers can keep or change it without affecting the tracked order.
     */
    public ArrayList<String> getCopyOfTaskNames() {
        return new ArrayList<>(fOrderedSessionNames);
    }

    public IApplication getApplication() {
        return app;
    }
    
    /**
     * Each callback runs synchronously on the thread that called the matching fire method.
     */
    public interface IDSSessionListener {
        public void onSessionStarted(String name);
        public void onSessionEnding(String name);
        public void onSessionActivated(String name);
        public void onAppConfigured();
    }
    
}
