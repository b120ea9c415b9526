/*
 * Keeps DSSessionManager informed of which debug-engine tasks are visible across DSF debug
 * sessions. The singleton registers for session start and end, and treats sessions already running
 * as just started. For each session it adds itself as a service event listener and asks the
 * backend service for the visible tasks. Task-displayed and task-hidden events become
 * session-started and session-ending notifications keyed by the task's full path name, and
 * application-configured events become app-configured notifications. Work that touches a session
 * runs on that session's DSF executor through postTo.
 */
package com.ti.ccstudio.binding.program.ui;

import com.ti.binding.program.internal.DSSessionManager;
import com.ti.ccstudio.debug.CCSDsfSessions;
import com.ti.ccstudio.debug.service.IDSBackendService;
import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.IDspTask;
import com.ti.xpcom.XPCOMException;

import java.util.HashSet;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.eclipse.cdt.dsf.service.DsfServiceEventHandler;
import org.eclipse.cdt.dsf.service.DsfServicesTracker;
import org.eclipse.cdt.dsf.service.DsfSession;

public class DSSessionProvider implements DsfSession.SessionStartedListener, DsfSession.SessionEndedListener {


    /**
     * Ids of sessions seen as started and not yet ended; dispose walks this set to detach the
     * listener from each session.
     */
    private HashSet<String> fSessionIds = new HashSet<String>();

    private static DSSessionProvider instance = null;


    /**
     * @return The global singleton instance of this class
     */
    public static synchronized DSSessionProvider getInstance()
    {
        // Synchronized so that concurrent first calls create one instance, which registers with
        // CCSDsfSessions only once.
        if (null == instance)
            instance = new DSSessionProvider();
        return instance;
    }

    private DSSessionProvider()
    {
        // Existing sessions are handled before listening for new ones.
        init();

        CCSDsfSessions.instance().addSessionStartedListener(this);
        CCSDsfSessions.instance().addSessionEndedListener(this);
    }

    void init()
    {
        for (final DsfSession session : CCSDsfSessions.instance().getSessions())
        {
            sessionStarted(session);
        }
    }

    public void sessionStarted(final DsfSession session)
    {
        fSessionIds.add(session.getId());

        // Adding the listener on the DSF Executor.
        postTo(session, new Runnable() {
            public void run()
            {
                session.addServiceEventListener(DSSessionProvider.this, null);
            }
        });

        requestVisibleDSTasks(session);
    }

    public void dispose()
    {
        CCSDsfSessions.instance().removeSessionStartedListener(this);
        CCSDsfSessions.instance().removeSessionEndedListener(this);

        for (String id : fSessionIds)
        {
            final DsfSession session = DsfSession.getSession(id);

            // Doing the remove on the DSF Executor.
            postTo(session, new Runnable() {
                public void run()
                {
                    session.removeServiceEventListener(DSSessionProvider.this);
                }
            });
        }
    }

    public void sessionEnded(DsfSession session)
    {
        fSessionIds.remove(session.getId());
        // Unlike dispose, this removal runs directly on the calling thread.
        session.removeServiceEventListener(this);
    }

    void updateVisibleDSTasks(DsfSession session, IDSBackendService.IDSTaskContext[] dsTaskContexts)
    {
        // Each task is announced with its full path name as the id. A task whose name read throws
        // XPCOMException is skipped and the rest still fire; an empty array fires nothing.
        for (IDSBackendService.IDSTaskContext taskContext : dsTaskContexts)
        {
            try
            {
                IDspTask dspTask = taskContext.getTask();
                String taskId = dspTask.getFullPathName();
                DSSessionManager.getInstance().fireSessionStarted(dspTask, taskId);
            }
            catch (XPCOMException e)
            {
                // Ignored.
            }
        }
    }

    void requestVisibleDSTasks(final DsfSession session)
    {
        boolean postRequest = postTo(session,
            new Runnable()
            {
                public void run()
                {
                    final DsfExecutor executor = session.getExecutor();
                    //
                    // Instantiate the service tracker within the
                    // executing thread.
                    //
                    final DsfServicesTracker tracker = new DsfServicesTracker(Activator
                            .getBundleContext(), session.getId());
                    try
                    {
                        final IDSBackendService backend = tracker
                                .getService(IDSBackendService.class);
                        // No backend, a failed request and an unpostable request all end in an
                        // empty update, which fires no notifications.
                        if (null == backend)
                        {
                            // No backend service.
                            updateVisibleDSTasks(session, new IDSBackendService.IDSTaskContext[0]);
                            return;
                        }

                        backend.getVisibleDSTasks(new DataRequestMonitor<IDSBackendService.IDSTaskContext[]>(
                                executor, null)
                        {
                            protected void handleSuccess()
                            {
                                updateVisibleDSTasks(session, getData());
                            }

                            protected void handleFailure()
                            {
                                updateVisibleDSTasks(session, new IDSBackendService.IDSTaskContext[0]);
                            }
                        });
                    }
                    finally
                    {
                        if (null != tracker)
                            tracker.dispose();
                    }
                }
            });

        if (!postRequest)
        {
            // Cannot Post on the Executor.
            updateVisibleDSTasks(session, new IDSBackendService.IDSTaskContext[0]);
        }
    }

    @DsfServiceEventHandler
    public void handleEvent(IDSBackendService.IDSAppConfiguredEvent event)
    {
        try
        {
            IDSBackendService.IDSApplicationContext context = (IDSBackendService.IDSApplicationContext)event.getDMContext();
            IApplication application = context.getApplication();
            DSSessionManager.getInstance().fireAppConfigured(application);
        }
        catch (XPCOMException e)
        {
            // Ignored.
        }
    }

    @DsfServiceEventHandler
    public void handleEvent(IDSBackendService.IDSAppAboutToBeDeconfiguredEvent event)
    {
    }

    @DsfServiceEventHandler
    public void handleEvent(IDSBackendService.IDSTaskDisplayedEvent event)
    {
        try
        {
            IDSBackendService.IDSTaskContext context = (IDSBackendService.IDSTaskContext)event.getDMContext();
            IDspTask dspTask = context.getTask();
            String taskId = dspTask.getFullPathName();
            DSSessionManager.getInstance().fireSessionStarted(dspTask, taskId);
        }
        catch (XPCOMException e)
        {
            // Ignored.
        }
    }

    @DsfServiceEventHandler
    public void handleEvent(IDSBackendService.IDSTaskHiddenEvent event)
    {
        try
        {
            IDSBackendService.IDSTaskContext context = (IDSBackendService.IDSTaskContext)event.getDMContext();
            IDspTask dspTask = context.getTask();
            String taskId = dspTask.getFullPathName();
            DSSessionManager.getInstance().fireSessionEnding(dspTask, taskId);
        }
        catch (XPCOMException e)
        {
            // Ignored.
        }
    }

    /**
     * Returns false without running the command when the session is null or its executor is
     * missing or shut down. Callers use false to fall back, as requestVisibleDSTasks does with an
     * empty update.
     */
    boolean postTo(DsfSession session, Runnable command)
    {
        if (null == session)
            return false;

        DsfExecutor executor = session.getExecutor();
        if ((null == executor) || executor.isShutdown())
            return false;

        executor.execute(command);
        return true;
    }
}
