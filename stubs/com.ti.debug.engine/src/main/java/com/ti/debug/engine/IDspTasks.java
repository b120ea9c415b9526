// Stand-in for TI's debug engine (Debug Server) API: the tasks (CPUs) of a board.
package com.ti.debug.engine;

public interface IDspTasks
{
   int getCount();

   IDspTask getItem(int index);
}
