// Stand-in for CCS's ThreadDMContext: one task (CPU) of a debug session, with its Debug Server user and
// the modules (program) loaded on it.
package com.ti.ccstudio.debug.service.contexts;

import com.ti.ccstudio.debug.service.IDSBackendService;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.sim.SimTarget;

import org.eclipse.cdt.dsf.datamodel.AbstractDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMContext;

public class ThreadDMContext extends AbstractDMContext implements IDSBackendService.IDSTaskContext
{
   /** the modules of a task: the program loaded last */
   public class ModulesDMContext
   {
      public String getMRUProgram()
      {
         return task.getProgramFile();
      }
   }

   private final SimTarget task;

   public ThreadDMContext(ApplicationDMContext parent, SimTarget task)
   {
      super(parent.getSessionId(), new IDMContext[] {parent});
      this.task = task;
   }

   public IDspTask getTask()
   {
      return task;
   }

   public IDspUser getUser()
   {
      return task.createDspUser();
   }

   public ModulesDMContext getModulesDMContext()
   {
      return new ModulesDMContext();
   }
}
