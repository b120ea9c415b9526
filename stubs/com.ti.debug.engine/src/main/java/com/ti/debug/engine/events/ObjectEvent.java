// Stand-in for TI's debug engine (Debug Server) API: an event carrying an object.
package com.ti.debug.engine.events;

import com.ti.debug.engine.events.types.IObjectEventListener;

public class ObjectEvent<T> extends Event<IObjectEventListener<T>>
{
   public void addIObjectEventListener(IObjectEventListener<T> l)
   {
      listeners.add(l);
   }

   public void removeIObjectEventListener(IObjectEventListener<T> l)
   {
      listeners.remove(l);
   }

   public void fireObject(T data)
   {
      fire(l -> l.onEvent(data));
   }
}
