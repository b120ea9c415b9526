// Stand-in for TI's debug engine (Debug Server) API: where an lvalue lives.
package com.ti.debug.engine;

public interface ILocation
{
   IValue getAddress();

   IRawMemoryRange getRawMemoryRange();
}
