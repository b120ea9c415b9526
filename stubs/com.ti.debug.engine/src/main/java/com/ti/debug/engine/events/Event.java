// Stand-in for TI's debug engine (Debug Server) API: the listener list behind an engine event.
package com.ti.debug.engine.events;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class Event<L>
{
   protected final CopyOnWriteArrayList<L> listeners = new CopyOnWriteArrayList<L>();

   public void fire(Consumer<L> call)
   {
      for (L l : listeners)
      {
         call.accept(l);
      }
   }
}
