// Stand-in for TI's debug engine (Debug Server) API: the lvalue an expression evaluates to.
package com.ti.debug.engine;

public interface ILValue
{
   IType getType();

   boolean hasValue();

   boolean hasLocation();

   ILocation getLocation();
}
