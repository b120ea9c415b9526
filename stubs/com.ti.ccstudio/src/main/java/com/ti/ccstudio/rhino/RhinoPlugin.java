// Stand-in for CCS's Rhino plug-in: the receivers of the script console's output. The stand-in runs no
// Rhino console, so nothing is written to them.
package com.ti.ccstudio.rhino;

import java.util.concurrent.CopyOnWriteArrayList;

public class RhinoPlugin
{
   private static final CopyOnWriteArrayList<IRhinoOutput> outputListeners = new CopyOnWriteArrayList<IRhinoOutput>();

   public static void addOutputListener(IRhinoOutput l)
   {
      outputListeners.add(l);
   }

   public static void removeOutputListener(IRhinoOutput l)
   {
      outputListeners.remove(l);
   }
}
