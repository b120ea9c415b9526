// Stand-in for TI's debug engine (Debug Server) API: reads and writes target memory.
package com.ti.debug.engine;

import com.ti.debug.engine.events.data.IMemoryAccessEventData;
import com.ti.debug.engine.events.types.IObjectEventListener;

public interface IMemoryAccess
{
   IDspValue createDspValue(IDspValue.Type type, int flags);

   IDspMemory createDspMemory(IDspValue address, int bytes, short page);

   ICancelable requestMemoryRead(IDspMemory memory, IObjectEventListener<IMemoryAccessEventData> listener);

   ICancelable requestMemoryWrite(IDspMemory memory, IObjectEventListener<IMemoryAccessEventData> listener);
}
