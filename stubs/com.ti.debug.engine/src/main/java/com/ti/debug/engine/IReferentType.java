// Stand-in for TI's debug engine (Debug Server) API: a pointer or reference type and what it refers to.
package com.ti.debug.engine;

public interface IReferentType
{
   IType getReferentType();
}
