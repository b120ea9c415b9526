// Stand-in for TI's debug engine (Debug Server) API: an event carrying a boolean.
package com.ti.debug.engine.events;

import com.ti.debug.engine.events.types.IBooleanEventListener;

public class BooleanEvent extends Event<IBooleanEventListener>
{
   public void addIBooleanEventListener(IBooleanEventListener l)
   {
      listeners.add(l);
   }

   public void removeIBooleanEventListener(IBooleanEventListener l)
   {
      listeners.remove(l);
   }

   public void fire(boolean data)
   {
      fire(l -> l.onEvent(data));
   }
}
