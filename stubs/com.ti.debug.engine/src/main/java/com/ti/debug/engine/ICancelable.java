// Stand-in for TI's debug engine (Debug Server) API: a pending request that can be cancelled.
package com.ti.debug.engine;

public interface ICancelable
{
   boolean cancel();
}
