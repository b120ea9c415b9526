// Stand-in for CCS Resource Explorer's live action base class
// (com.ti.ccstudio.internal.resource.explorer.liveactions.LiveAction): an action that a Resource
// Explorer page runs with its arguments.
package com.ti.ccstudio.internal.resource.explorer.liveactions;

public abstract class LiveAction
{
   /** Runs the action when it is given as many arguments as it takes. */
   public void run(String... args)
   {
      if (args.length == getArgCount())
      {
         doRun();
      }
   }

   protected abstract void doRun();

   protected abstract int getArgCount();
}
