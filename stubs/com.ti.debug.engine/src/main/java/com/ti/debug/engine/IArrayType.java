// Stand-in for TI's debug engine (Debug Server) API: an array type.
package com.ti.debug.engine;

public interface IArrayType
{
   IType getElementType();

   int getNumElements();
}
