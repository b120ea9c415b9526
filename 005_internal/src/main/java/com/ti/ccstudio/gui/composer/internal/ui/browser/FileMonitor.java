package com.ti.ccstudio.gui.composer.internal.ui.browser;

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
    
    public static FileMonitor instance = new FileMonitor();
    private Thread pollingThread;
    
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
    
    private Map<IModifiedListener, MetaData> listeners = new HashMap<IModifiedListener, MetaData>();
    
    private FileMonitor()
    {
    }
    
    public synchronized void addListener(IModifiedListener listener, File f)
    {
        listeners.put(listener, new MetaData(f));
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
                while (listeners.size() > 0)
                {
                    for (Map.Entry<IModifiedListener, MetaData> e : listeners.entrySet())
                    {
                        MetaData metadata = e.getValue();
                        long lastModified = metadata.file.lastModified();
                        if (lastModified != metadata.lastmodified)
                        {
                            metadata.lastmodified = lastModified;
                            try
                            {
                                e.getKey().onModified();
                            }
                            catch (Throwable t)
                            {
                                // ignore
                            }
                        }
                    }
                    try
                    {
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
