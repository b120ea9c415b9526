// Stand-in for TI's debug engine (Debug Server) API: the error the engine's XPCOM calls throw (unchecked).
package com.ti.xpcom;

public class XPCOMException extends RuntimeException
{
   public XPCOMException(String message)
   {
      super(message);
   }
}
