// Stand-in for TI's debug engine (Debug Server) API: a refresh transaction, ended by dispose.
package com.ti.debug.engine;

public interface ITransaction
{
   void dispose();
}
