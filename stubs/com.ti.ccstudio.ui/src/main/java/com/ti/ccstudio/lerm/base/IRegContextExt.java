// Stand-in for CCS's register context (com.ti.ccstudio.lerm.base.IRegContextExt): a register of the
// Registers view, as an expression.
package com.ti.ccstudio.lerm.base;

public interface IRegContextExt
{
   String getExpression();
}
