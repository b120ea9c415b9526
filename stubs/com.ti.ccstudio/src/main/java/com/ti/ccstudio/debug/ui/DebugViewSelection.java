// Stand-in for CCS's Debug view selecting the CPU of a new debug session: a window-level debug context
// provider, registered with each workbench window's debug context service, whose context is that CPU (or
// nothing once the sessions end). Without a running workbench it does nothing.
package com.ti.ccstudio.debug.ui;

import java.util.HashSet;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.contexts.DebugContextEvent;
import org.eclipse.debug.ui.contexts.IDebugContextListener;
import org.eclipse.debug.ui.contexts.IDebugContextProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class DebugViewSelection implements IDebugContextProvider
{
   private static final DebugViewSelection INSTANCE = new DebugViewSelection();

   private final HashSet<IWorkbenchWindow> windows = new HashSet<IWorkbenchWindow>();
   private final ListenerList<IDebugContextListener> listeners = new ListenerList<IDebugContextListener>();
   private ISelection selection = StructuredSelection.EMPTY;

   /** makes the element (a task context; null for none) the active debug context of the workbench windows */
   public static void select(Object element)
   {
      if (PlatformUI.isWorkbenchRunning())
      {
         PlatformUI.getWorkbench().getDisplay().asyncExec(() -> INSTANCE.set(element == null ? StructuredSelection.EMPTY : new StructuredSelection(element)));
      }
   }

   private void set(ISelection newSelection)
   {
      for (IWorkbenchWindow w : PlatformUI.getWorkbench().getWorkbenchWindows())
      {
         if (windows.add(w))
         {
            DebugUITools.getDebugContextManager().getContextService(w).addDebugContextProvider(this);
         }
      }
      selection = newSelection;
      DebugContextEvent event = new DebugContextEvent(this, selection, DebugContextEvent.ACTIVATED);
      for (IDebugContextListener l : listeners)
      {
         l.debugContextChanged(event);
      }
   }

   public IWorkbenchPart getPart()
   {
      return null;
   }

   public void addDebugContextListener(IDebugContextListener listener)
   {
      listeners.add(listener);
   }

   public void removeDebugContextListener(IDebugContextListener listener)
   {
      listeners.remove(listener);
   }

   public ISelection getActiveContext()
   {
      return selection;
   }
}
