// Stand-in for CCS system setup's com.ti.ccstudio.system.setup.HardwareDbException: a target
// configuration that cannot be read.
package com.ti.ccstudio.system.setup;

public class HardwareDbException extends Exception
{
   public HardwareDbException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
