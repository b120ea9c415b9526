/*
 * Checked exception whose message DSTask turns into InvalidExpressionData.
 */
package com.ti.binding.program.internal.ds;

class ExpressionException extends Exception
{
    private static final long serialVersionUID = 1L;

    ExpressionException(String message) {
        super(message);
    }

}
