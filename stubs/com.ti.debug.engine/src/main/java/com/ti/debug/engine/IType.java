// Stand-in for TI's debug engine (Debug Server) API: a C type.
package com.ti.debug.engine;

public interface IType
{
   boolean isArithmetic();

   boolean isEnum();

   boolean isArray();

   boolean isPointer();

   boolean isReference();

   boolean isVoid();

   boolean isCompound();

   IArrayType getArrayType();

   IReferentType getPointerType();

   IReferentType getReferenceType();

   String getString();
}
