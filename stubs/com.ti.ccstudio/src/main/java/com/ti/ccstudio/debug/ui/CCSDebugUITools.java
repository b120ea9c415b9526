// Stand-in for CCS's CCSDebugUITools: the Debug Server tasks of a Debug view selection.
package com.ti.ccstudio.debug.ui;

import com.ti.ccstudio.debug.service.IDSBackendService.IDSTaskContext;

import java.util.ArrayList;

import org.eclipse.core.runtime.Adapters;

public class CCSDebugUITools
{
   public static IDSTaskContext[] getDSTasks(Object[] selection)
   {
      ArrayList<IDSTaskContext> tasks = new ArrayList<IDSTaskContext>();
      for (Object o : selection)
      {
         IDSTaskContext t = Adapters.adapt(o, IDSTaskContext.class);
         if (t != null)
         {
            tasks.add(t);
         }
      }
      return tasks.toArray(new IDSTaskContext[0]);
   }
}
