// Stand-in for TI's debug engine (Debug Server) API: the connection of a task to its target.
package com.ti.debug.engine;

import com.ti.debug.engine.events.SimpleEvent;

public interface ITargetConnection
{
   SimpleEvent onDisconnected();
}
