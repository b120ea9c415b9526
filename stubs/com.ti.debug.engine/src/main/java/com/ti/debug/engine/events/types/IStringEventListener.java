// Stand-in for TI's debug engine (Debug Server) API: a listener of string events.
package com.ti.debug.engine.events.types;

public interface IStringEventListener
{
   void onEvent(String data);
}
