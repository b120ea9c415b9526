// Stand-in for TI's debug engine (Debug Server) API: an event carrying a string.
package com.ti.debug.engine.events;

import com.ti.debug.engine.events.types.IStringEventListener;

public class StringEvent extends Event<IStringEventListener>
{
   public void addIStringEventListener(IStringEventListener l)
   {
      listeners.add(l);
   }

   public void removeIStringEventListener(IStringEventListener l)
   {
      listeners.remove(l);
   }

   public void fire(String data)
   {
      fire(l -> l.onEvent(data));
   }
}
