package com.ti.backplane.internal.expressionParser;

/**
 * This is a checked exception, so callers must catch or declare it.
 */
@SuppressWarnings("serial")
public class UriParseException extends Exception {
	
	/**
	 * Constructs an instance of <code>UriParseException</code> with the
	 * specified detail message.
	 * 
	 * @param msg
	 *            the detail message.
	 */
	public UriParseException(String msg) {
		super(msg);
	}
}
