// Stand-in for TI's debug engine (Debug Server) API: the result of a string read.
package com.ti.debug.engine.events.data;

public interface IStringReaderEventData
{
   String getString();
}
