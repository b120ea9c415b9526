// Stand-in for TI's debug engine (Debug Server) API: the memory range of a variable.
package com.ti.debug.engine;

public interface IRawMemoryRange
{
   int getPage();
}
