// Stand-in for TI's debug engine (Debug Server) API: a value wrapper.
package com.ti.debug.engine;

public interface IValue
{
   IDspValue getDspValue();
}
