// Stand-in for TI's debug engine (Debug Server) API: the result of a memory read or write.
package com.ti.debug.engine.events.data;

import com.ti.debug.engine.IDspMemory;

public interface IMemoryAccessEventData
{
   IDspMemory getMemory();
}
