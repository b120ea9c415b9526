package com.ti.backplane.bind;

/**
 * Keeping all constants used by binds in this single interface
 *
 */
public interface IParserConsts {

	/**
	 * The character separating "protocol" from rest of URL
	 */
	public static final char PROTOCOL_SEPARATOR = ':';
	public static final char MODEL_SEAPARATOR =  '.';
	
	public static final String PROTOCOL_VALUE = "value";
	
	/**
	 * Unlike the separators above, the braces are Strings and need String comparison.
	 */
	public static final String ARRAY_OPENING_BRACE = "[";
	public static final String ARRAY_CLOSING_BRACE = "]";		
		
}
