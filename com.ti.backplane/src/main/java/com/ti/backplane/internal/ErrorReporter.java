package com.ti.backplane.internal;

public class ErrorReporter {

	/**
	 * Reports go only to standard error; a null message prints as "null".
	 */
	public static void report(String s) {
		// print line to System.err stream
		System.err.println(s);
	}
}
