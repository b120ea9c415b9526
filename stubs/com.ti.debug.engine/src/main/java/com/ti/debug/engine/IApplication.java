// Stand-in for TI's debug engine (Debug Server) API: a configured debug engine instance.
package com.ti.debug.engine;

import com.ti.debug.engine.events.ObjectEvent;
import com.ti.debug.engine.events.StringEvent;
import com.ti.debug.engine.events.data.IEventData;
import com.ti.debug.engine.events.types.ISimpleEventListener;

public interface IApplication
{
   StringEvent onError();

   StringEvent onFatal();

   StringEvent onInfo();

   StringEvent onWarning();

   ObjectEvent<IEventData<IProgressTask>> onTaskStart();

   IDspBoards getDspBoards();

   void deConfigure(ISimpleEventListener done);
}
