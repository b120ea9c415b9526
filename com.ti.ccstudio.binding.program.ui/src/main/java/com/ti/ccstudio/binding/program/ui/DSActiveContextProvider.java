/*
 * Tracks which single debug-engine task is selected in a workbench window's debug context and
 * announces changes to DSSessionManager. The constructor registers with the window's debug context
 * service on the UI thread and seeds the current task from the active context. Each later context
 * change goes through getDebugContextForSelection to resolve a task and then through setTask,
 * which fires sessionActivated only when the task's full path name differs. dispose must be called
 * to detach the listener.
 */
package com.ti.ccstudio.binding.program.ui;

import com.ti.binding.program.internal.DSSessionManager;
import com.ti.ccstudio.debug.service.IDSBackendService;
import com.ti.ccstudio.debug.ui.CCSDebugUITools;
import com.ti.debug.engine.IDspTask;
import com.ti.xpcom.XPCOMException;

import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.debug.ui.contexts.IDebugContextService;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class DSActiveContextProvider implements IDebugContextListener {

    /**
     * Full path name of the tracked task; null when no task is selected or the name could not be
     * read.
     */
    String fTaskName;
    IDspTask fTask;
    IDebugContextService fContextService;

    public DSActiveContextProvider(final IWorkbenchWindow workbenchWindow)
    {
        // 1. Add context listener
        // 2. Get context at initialization.
        PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
            public void run()
            {
                fContextService = DebugUITools.getDebugContextManager().getContextService(
                    workbenchWindow);
                fContextService.addDebugContextListener(DSActiveContextProvider.this);
                setTask(getDebugContextForSelection(fContextService.getActiveContext()));
            }
        });
    }

    public void dispose()
    {
        if (null != fContextService)
        {
            fContextService.removeDebugContextListener(this);
            fContextService = null;
        }
    }

    public void debugContextChanged(DebugContextEvent event)
    {
        setTask(getDebugContextForSelection(event.getContext()));
    }

    /**
     * Sets the debug task this provider tracks.  Sends notifications
     * if the task changed.
     *
     * @param newTask to set/track.  Can be <code>null</code>
     */
    void setTask(IDspTask newTask)
    {
        // The same object means nothing changed; different objects are still compared by name
        // below.
        if (fTask == newTask)
            return;

        String newTaskName = null;
        try
        {
            if (null != newTask)
                newTaskName = newTask.getFullPathName();
        }
        catch (XPCOMException e)
        {
            // Ignored.
        }

        // A null name counts as no task, so if the tracked name is also null nothing fires and
        // clearing twice notifies once. Equal names also return early, which leaves fTask on the
        // earlier object.
        if (null == newTaskName)
        {
            if (null == fTaskName)
                return;
        }
        else if (newTaskName.equals(fTaskName))
            return;

        fTaskName = newTaskName;
        fTask = newTask;

        DSSessionManager.getInstance().fireSessionActivated(fTask, fTaskName);
    }

    IDspTask getDebugContextForSelection(ISelection selection)
    {
        if (null == selection)
            return null;

        if (!(selection instanceof IStructuredSelection))
            return null;

        IDSBackendService.IDSTaskContext[] dsTaskContexts = CCSDebugUITools
                .getDSTasks(((IStructuredSelection)selection).toArray());

        if (null == dsTaskContexts)
            return null;

        // Selections that resolve to zero tasks or to several tasks give null, so selecting two
        // tasks reports no active task.
        if (dsTaskContexts.length != 1)
            return null;

        return dsTaskContexts[0].getTask();
    }
}
