// Stand-in for TI's debug engine (Debug Server) API: a board and its tasks (CPUs).
package com.ti.debug.engine;

public interface IDspBoard
{
   IDspTasks getDspTasks();
}
