// Stand-in for TI's debug engine (Debug Server) API: the boards (connections) of an application.
package com.ti.debug.engine;

public interface IDspBoards
{
   int getCount();

   IDspBoard getItem(int index);
}
