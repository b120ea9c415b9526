// Stand-in for TI's debug engine (Debug Server) API: a listener of object events.
package com.ti.debug.engine.events.types;

public interface IObjectEventListener<T>
{
   void onEvent(T data);
}
