// Stand-in for TI's debug engine (Debug Server) API: a listener of plain events.
package com.ti.debug.engine.events.types;

public interface ISimpleEventListener
{
   void onEvent();
}
