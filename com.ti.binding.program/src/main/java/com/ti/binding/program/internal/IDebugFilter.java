package com.ti.binding.program.internal;

/**
 * Available loggers that may generate debug output.
 */
public enum IDebugFilter  {
    /** 
     * Traces the method DSDebugContext.addExpression() that adds expression to the context watch list. 
     * Use this to see if your expression was added to the context or to see when context contained 
     * expressions you haven't sent there.
     * NOTE: Expressions are not case sensitive. They are converted to lower case by 
     * DebugServer before left side of assignment operator is inserted into context watch list.
     */
    DS_ADD_EXPRESSION,
    
    /**
     * Traces every attempts of DebugService to read data from context.
     */
    DS_READ,

    /**
     * Traces every attempts of DebugService to write data into context.
     */
    DS_WRITE,
    
    /**
     * Traces every attempts of DebugService to update context.
     */
    DS_UPDATE,
    
    /**
     * Like the others, these only name loggers that may generate debug output. Adding a constant
     * adds a new selectable logger.
     */
    LIFECYCLE, DS_CANCELLED_READS
}
