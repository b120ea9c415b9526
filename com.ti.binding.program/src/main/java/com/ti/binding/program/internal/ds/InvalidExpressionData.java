/*
 * Stands in for an expression that cannot be evaluated: each get or set request answers its
 * callback at once, inside the call, with a null value and an error status built from the stored
 * message.
 */
package com.ti.binding.program.internal.ds;

import com.ti.backplane.bind.AbstractStatus;
import com.ti.binding.program.internal.ICancelable;
import com.ti.binding.program.internal.IDebugFilter;
import com.ti.binding.program.internal.IRequestCompletedCallback;
import com.ti.binding.program.internal.ProgramModelPlugin;

/**
 * TaskData implementation for an invalid expression.  All read, and
 * write operations will silently complete with an error indicating why
 * the expression is invalid (errorMessage).
 */
class InvalidExpressionData
    extends BaseExpressionData
{

    // initialization ...
    InvalidExpressionData(
        DSTask task,
        String expression,
        String errorMessage)
    {
        super(task, expression);
        // Kept so every request on this expression reports the same reason.
        this.errorMessage = errorMessage;
    }

    String errorMessage;

    /**
     * {@inheritDoc}
     */
    @Override
    ICancelable reguestGet(IRequestCompletedCallback callback,
        DSTask.ICancelState cancelState)
    {
    	if(ProgramModelPlugin.DEBUG) {
    		// Built only when the debug flag is on, so no strings are concatenated otherwise.
    		ProgramModelPlugin.debug("requestGet completed(" + expression + ") from InvalidExpressionData", IDebugFilter.DS_READ);
    	}
        callback.done(null, AbstractStatus.createErrorStatus(errorMessage));
        // The callback has already fired, so nothing is pending to cancel.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    ICancelable reguestSet(Object value, IRequestCompletedCallback callback,
        DSTask.ICancelState cancelState)
    {
    	if(ProgramModelPlugin.DEBUG) {
    		ProgramModelPlugin.debug("requestSet completed(" + expression + ") from InvalidExpressionData", IDebugFilter.DS_WRITE);
    	}
        // The given value is never written; the set fails with the same message as a get.
        callback.done(null, AbstractStatus.createErrorStatus(errorMessage));
        return null;
    }
}
