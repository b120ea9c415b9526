// Stand-in for TI's debug engine (Debug Server) API: evaluates C expressions on a task; the listener fires once, on the engine thread.
package com.ti.debug.engine;

import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.types.IObjectEventListener;

public interface IExpressionEvaluator
{
   ICancelable requestEvaluation(String expression, IObjectEventListener<IExpressionEvaluationData> listener);
}
