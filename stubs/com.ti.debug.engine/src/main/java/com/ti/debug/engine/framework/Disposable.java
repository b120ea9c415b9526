// Stand-in for TI's debug engine framework class Disposable: a base for objects released by dispose().
package com.ti.debug.engine.framework;

public class Disposable
{
   public void dispose()
   {
   }
}
