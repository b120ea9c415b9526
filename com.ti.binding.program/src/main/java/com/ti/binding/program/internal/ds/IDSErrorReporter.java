package com.ti.binding.program.internal.ds;

/**
 * Interface for reporting DS errors.
 */
public interface IDSErrorReporter
{
    /**
     * Log a message to the given reporting target
     * @param message The message to log
     */
    public void log(String message);
}
