// Stand-in for TI's debug engine (Debug Server) API: an event without data.
package com.ti.debug.engine.events;

import com.ti.debug.engine.events.types.ISimpleEventListener;

public class SimpleEvent extends Event<ISimpleEventListener>
{
   public void addISimpleEventListener(ISimpleEventListener l)
   {
      listeners.add(l);
   }

   public void removeISimpleEventListener(ISimpleEventListener l)
   {
      listeners.remove(l);
   }

   public void fire()
   {
      fire(l -> l.onEvent());
   }
}
