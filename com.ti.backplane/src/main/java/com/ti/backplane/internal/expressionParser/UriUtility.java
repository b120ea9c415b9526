package com.ti.backplane.internal.expressionParser;

/**
 * Utility class for parsing and manipulating Uri values.
 */
class UriUtility {
	/** string directive for a literal value or compatible value */
	public static final String LITERAL = "literal:";

	/** string directive for a Value */
	public static final String VALUE = "value:";

	/** string directive for a bind reference */
	public static final String REF = "ref:";

	/** string directive for a File OutputConnector */
	public static final String FILE = "file:";

	/** string directive for a HTTP OutputConnector */
	public static final String HTTP = "http:";

	/** string directive for a EMail OutputConnector */
	public static final String EMAIL = "email:";

	/** string directive for a Action OutputConnector */
	public static final String ACTION = "action:";

	/** string directive for help information */
	public static final String HELP = "help:";

	/**
	 * Determine if a GUID is a URI format or not
	 * 
	 * @param guid
	 * @return true if URI format, false if not
	 */
	public static boolean isURI(String guid) {
		// Any colon anywhere counts, so "a:b" is treated as a URI.
		if (guid.indexOf(":") >= 0)
			return true;
		else
			return false;
	}

	/**
	 * @param uri
	 * @return true if literal, false if not
	 */
	public static boolean isLiteral(String uri) {
		// Text with no colon, or text starting with "literal:", counts as a literal.
		if (isURI(uri) && !uri.startsWith(LITERAL))
			return false;
		return true;
	}

	/**
	 * @param uri
	 * @return true if value, false if not
	 */
	public static boolean isValue(String uri) {
		return uri.startsWith(VALUE);
	}

	public static boolean isReference(String guid) {
		return guid.startsWith(REF);
	}

	public static boolean isFile(String guid) {
		return guid.startsWith(FILE);
	}

	public static boolean isHtml(String guid) {
		return guid.startsWith(HTTP);
	}

	public static boolean isAction(String guid) {
		return guid.startsWith(ACTION);
	}

	/**
	 * "value:" is stripped first. Otherwise everything after the first colon is kept, so "ref:a:b"
	 * gives "a:b".
	 */
	public static String getPath(String guid) {
		if (guid.startsWith(VALUE))
			return guid.substring(VALUE.length());
		int colonPos = guid.indexOf(':');
		if (colonPos >= 0)
			return guid.substring(colonPos + 1);

		return guid;
	}

	public static boolean isValidLiteral(String guid, String regularExpression) {
		if (isLiteral(guid)) {
			String path = getPath(guid);
			// The whole path must match the expression, not just part of it.
			return path.matches(regularExpression);
		}
		return false;
	}

	public static String getProtocol(String guid) {
		// Null or colon-free input gives "". Otherwise the colon is kept: "ref:x" gives "ref:".
		int pos = guid == null ? -1 : guid.indexOf(':');
		return (pos < 0) ? "" : guid.substring(0, pos + 1);
	}
}
