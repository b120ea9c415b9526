// Stand-in for CCS's DebugUIUtils: the thread context of the active debug context. With nothing of a
// session selected in the Debug view, it is the first CPU of the latest session (which CCS selects
// after a launch).
package com.ti.ccstudio.debug.ui;

import com.ti.ccstudio.debug.service.DSBackendService;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.debug.ui.DebugUITools;

public class DebugUIUtils
{
   public static ThreadDMContext getActiveDebugThreadDMContext()
   {
      ThreadDMContext ctx = Adapters.adapt(DebugUITools.getDebugContext(), ThreadDMContext.class);
      if (ctx == null && !DSBackendService.ACTIVE.isEmpty())
      {
         ThreadDMContext[] threads = DSBackendService.ACTIVE.get(DSBackendService.ACTIVE.size() - 1).getThreads();
         ctx = threads.length > 0 ? threads[0] : null;
      }
      return ctx;
   }
}
