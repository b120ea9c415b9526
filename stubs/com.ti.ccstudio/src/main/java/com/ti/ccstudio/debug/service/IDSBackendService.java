// Stand-in for CCS's IDSBackendService: the DSF service of a CCS debug session that gives its Debug Server
// tasks and application, and the events it sends about them.
package com.ti.ccstudio.debug.service;

import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.IDspTask;

import org.eclipse.cdt.dsf.concurrent.DataRequestMonitor;
import org.eclipse.cdt.dsf.datamodel.IDMContext;
import org.eclipse.cdt.dsf.datamodel.IDMEvent;

public interface IDSBackendService
{
   void getVisibleDSTasks(DataRequestMonitor<IDSTaskContext[]> rm);

   interface IDSTaskContext extends IDMContext
   {
      IDspTask getTask();
   }

   interface IDSApplicationContext extends IDMContext
   {
      IApplication getApplication();
   }

   interface IDSAppConfiguredEvent extends IDMEvent<IDSApplicationContext>
   {
   }

   interface IDSAppAboutToBeDeconfiguredEvent extends IDMEvent<IDSApplicationContext>
   {
   }

   interface IDSTaskDisplayedEvent extends IDMEvent<IDSTaskContext>
   {
   }

   interface IDSTaskHiddenEvent extends IDMEvent<IDSTaskContext>
   {
   }
}
