// Stand-in for TI's debug engine (Debug Server) API: a long engine activity (e.g. loading a program) and its progress.
package com.ti.debug.engine;

import com.ti.debug.engine.events.ObjectEvent;
import com.ti.debug.engine.events.StringEvent;
import com.ti.debug.engine.events.data.IEventData;
import com.ti.debug.engine.events.data.IProgressTaskData;

public interface IProgressTask
{
   String getName();

   StringEvent onCompleted();

   ObjectEvent<IEventData<IProgressTaskData>> onUpdate();
}
