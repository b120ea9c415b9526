/*
 * Polls files on a background thread and calls each registered listener when its file's
 * last-modified time differs from the one last seen. Everyone registers through the shared
 * instance. The first registration starts the thread, and removing the last listener makes that
 * thread stop after its current pass.
 */
package com.ti.ccstudio.gui.composer.internal.ui.browser;

import com.ti.ccstudio.gui.composer.internal.ui.GUIComposerUIPlugin;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Monitors any number of files and notifies listeners that the file has been modified when this
 * occurs.
 */
public class FileMonitor
{
    public interface IModifiedListener
    {
        public void onModified();
    }
    
    /**
     * The constructor is private, so every listener is registered on this one object.
     */
    public static FileMonitor instance = new FileMonitor();
    /**
     * Null means no polling is wanted. A thread keeps polling only while this field still refers
     * to it.
     */
    private volatile Thread pollingThread;
    
    /**
     * The time is read when the entry is created, so only changes made after registration are
     * reported.
     */
    private class MetaData
    {
        File file;
        long lastmodified;
        
        MetaData(File f)
        {
            this.file = f;
            this.lastmodified = f.lastModified();
        }
    }
    
    /**
     * Holds one file per listener, so adding the same listener again replaces its file and resets
     * its baseline time. Access is guarded by this object's monitor.
     */
    private Map<IModifiedListener, MetaData> listeners = new HashMap<IModifiedListener, MetaData>();
    
    private FileMonitor()
    {
    }
    
    public synchronized void addListener(IModifiedListener listener, File f)
    {
        listeners.put(listener, new MetaData(f));
        // Otherwise the running thread picks up the new entry on its next pass.
        if (pollingThread == null)
        {
            startPolling();
        }
    }
    
    public synchronized void removeListener(IModifiedListener listener)
    {
        listeners.remove(listener);
        if (listeners.size() == 0)
        {
            // Clearing the field makes the polling thread leave its loop, and a later addListener
            // starts a fresh thread.
            pollingThread = null;
        }
    }
    
    private void startPolling()
    {
        pollingThread = new Thread("Browser File Monitor")
        {
            @Override
            public void run()
            {
                // a thread given up by removeListener stops, even if a newer one was started meanwhile
                while (pollingThread == this && listeners.size() > 0)
                {
                    // a copy, as listeners are added and removed from other threads meanwhile
                    Map<IModifiedListener, MetaData> current;
                    synchronized (FileMonitor.this)
                    {
                        current = new HashMap<IModifiedListener, MetaData>(listeners);
                    }
                    for (Map.Entry<IModifiedListener, MetaData> e : current.entrySet())
                    {
                        MetaData metadata = e.getValue();
                        long lastModified = metadata.file.lastModified();
                        // Any difference counts, not only a later time. For a missing file
                        // File.lastModified returns 0, so creating or deleting the file also
                        // fires.
                        if (lastModified != metadata.lastmodified)
                        {
                            // The copied map shares these MetaData objects with the registered
                            // entries, so the stored time carries over and the same change is not
                            // reported twice.
                            metadata.lastmodified = lastModified;
                            try
                            {
                                e.getKey().onModified();
                            }
                            catch (Throwable t)
                            {
                                // A failing listener is logged, so the remaining files are still
                                // checked and polling goes on.
                                GUIComposerUIPlugin.log(t);
                            }
                        }
                    }
                    try
                    {
                        // A change is noticed up to about 200 ms late. An interrupt only ends the
                        // pause early, and the loop condition alone decides whether polling stops.
                        Thread.sleep(200);
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
            }
        };
        pollingThread.start();
    }
    
}
