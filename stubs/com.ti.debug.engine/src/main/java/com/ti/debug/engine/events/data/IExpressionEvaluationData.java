// Stand-in for TI's debug engine (Debug Server) API: the result of an expression evaluation.
package com.ti.debug.engine.events.data;

import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.ILValue;

public interface IExpressionEvaluationData
{
   String getErrorMessage();

   ILValue getLValue();

   IDspValue getTargetData();
}
