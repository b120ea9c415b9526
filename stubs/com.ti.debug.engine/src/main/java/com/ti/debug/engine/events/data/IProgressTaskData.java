// Stand-in for TI's debug engine (Debug Server) API: a progress update.
package com.ti.debug.engine.events.data;

public interface IProgressTaskData
{
   int getPercentDone();

   String getSubActivity();
}
