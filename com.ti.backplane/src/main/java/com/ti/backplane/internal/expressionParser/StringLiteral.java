package com.ti.backplane.internal.expressionParser;

import com.ti.backplane.bind.IBindValue;

class StringLiteral
		extends// parser info
		AbstractLiteralBinding<String, // language representation
		IBindValue> // type of bind
		implements IBindValue, IUriValue // bind implementation
{
	// delimits string literals
	public static final String singleQuote = "'";

	/**
	 * Construct StringLiteral used by scanner when parse string token (e.g.
	 * 'Hello there').
	 * 
	 * @param literal
	 *            String representation
	 */
	public StringLiteral(String literal) {
		// Escaped quotes are undone before escaped backslashes.
		literalValue = literal.replace("\\'", "'");
		literalValue = literalValue.replace("\\\\", "\\");
	}

	@Override
	public String toOperandText() {
		String result = UriUtility.getPath(literalValue);
		// Backslashes are doubled before quotes are escaped, so the backslash added to a quote is
		// not doubled again: it's becomes 'it\'s'.
		result = result.replace("\\", "\\\\");
		result = result.replace("'", "\\'");
		return singleQuote + result + singleQuote;
	}

	@Override
	public String toString() {
		return literalValue;
	}

	public static StringLiteral parseLiteral(String uri) throws UriParseException {
		return new StringLiteral(uri);
	}

	/**
	 * Returns null unless the operand starts with a quote and its closing quote is the last
	 * character.
	 */
	public static StringLiteral parseLiteralOperand(String uri)
			throws UriParseException {
		if (uri.startsWith(singleQuote)) {
			// if logical representation has quotes inside
			// of it we will need to escape them to leave
			// and they will be unescaped when entering
			// the scanner.
			// We also escape backslashes in leave the
			// expression so that they don't influence or get
			// influenced by surrounding expressions
			int endPos = 0;
			do {
				endPos = uri.indexOf(singleQuote, endPos + 1);
				boolean escaped = false;
				// An odd run of backslashes before a quote escapes it, so in 'a\\' the final quote
				// still closes the literal.
				for (int i = endPos; i > 0 && uri.charAt(i - 1) == '\\'; i--) {
					escaped = !escaped;
				}
				if (!escaped)
					break;
			} while (true);

			// When indexOf finds no closing quote, endPos is -1 and the loop above has already
			// stopped.
			if (endPos <= 0) {
				AbstractUriBinding.Factory
						.composeMissingClosingBraceErrMsg(uri, "single quote");
			} else {
				// Text after the closing quote means an operator is missing between the two
				// operands.
				if (endPos != uri.length() - 1) {
					AbstractUriBinding.Factory
							.composeMissingOperatorErrMsg(uri
									.substring(endPos + 1));
				} else {
					uri = uri.substring(1, uri.length() - 1);
					return parseLiteral(uri);
				}
			}
		}
		return null;
	}
}
