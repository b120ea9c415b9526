// Stand-in for TI's debug engine (Debug Server) API: a client of a task: its events and running state.
package com.ti.debug.engine;

import com.ti.debug.engine.events.BooleanEvent;
import com.ti.debug.engine.events.ObjectEvent;
import com.ti.debug.engine.events.SimpleEvent;
import com.ti.debug.engine.events.data.IRefreshEventData;

public interface IDspUser
{
   BooleanEvent onNewSymbols();

   SimpleEvent onExecutionStatusChanged();

   ObjectEvent<IRefreshEventData> onRefreshWithReason();

   ITransaction beginRefresh();

   /** 0 when halted */
   int getTaskRunningState3(boolean[] powered, boolean[] secured);

   boolean isProgramLoaded();
}
