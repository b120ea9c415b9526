// Stand-in for TI's debug engine (Debug Server) API: the payload of an object event.
package com.ti.debug.engine.events.data;

public interface IEventData<T>
{
   T getEventData();
}
