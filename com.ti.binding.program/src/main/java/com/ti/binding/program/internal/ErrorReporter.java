package com.ti.binding.program.internal;

/**
 *  Utility class that takes care of error reporting.
 *  
 *  Prints the messages to stderr.
 */
public class ErrorReporter {

    /**
     * Only prints the message to stderr; callers get no failure signal.
     */
    public static void report(String msg) {
        System.err.println(msg);
    }
    
}
