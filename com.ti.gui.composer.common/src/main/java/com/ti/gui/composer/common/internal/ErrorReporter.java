package com.ti.gui.composer.common.internal;

public class ErrorReporter
{

	/**
	 * Report an error
	 * 
	 * @param s
	 */
	public static void report(String s)
	{
		// Goes to standard error only; nothing reaches the plugin log.
		System.err.println(s);
	}
}
