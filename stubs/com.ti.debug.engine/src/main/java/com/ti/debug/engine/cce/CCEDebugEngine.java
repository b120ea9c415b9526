// Stand-in for TI's debug engine entry point: its factory makes a new, unconfigured engine instance
// (a simulated application, see SimApplication).
package com.ti.debug.engine.cce;

import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.sim.SimApplication;

public class CCEDebugEngine
{
   public static class Factory
   {
      public IApplication createInstance()
      {
         return new SimApplication();
      }
   }
}
