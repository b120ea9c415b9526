// Stand-in for TI's debug engine (Debug Server) API: one debuggable CPU.
package com.ti.debug.engine;

public interface IDspTask
{
   String getFullPathName();

   IDspUser createDspUser();

   IMemoryAccess getMemoryAccess();

   IExpressionEvaluator getExpressionEvaluator();

   ITargetConnection getTargetConnection();

   IStringReader getStringReader();
}
