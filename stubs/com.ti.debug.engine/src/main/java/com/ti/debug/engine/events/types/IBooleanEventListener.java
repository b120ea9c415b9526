// Stand-in for TI's debug engine (Debug Server) API: a listener of boolean events.
package com.ti.debug.engine.events.types;

public interface IBooleanEventListener
{
   void onEvent(boolean data);
}
