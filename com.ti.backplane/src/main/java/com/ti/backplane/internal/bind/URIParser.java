/*
 * Turns a URI string into a binding through the expression parser, first adding the "value:"
 * scheme when it is absent. A parse failure becomes a binding whose status is an ERROR carrying
 * the exception's localized message, so callers receive a binding rather than an exception.
 */
package com.ti.backplane.internal.bind;

import com.ti.backplane.bind.AbstractBindValue;
import com.ti.backplane.bind.IBind;
import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.expressionParser.IBindingContext;
import com.ti.backplane.internal.expressionParser.UriExpressionParser;
import com.ti.backplane.internal.expressionParser.UriParseException;

class URIParser {
	
	private static class ErrorBinding extends AbstractBindValue {
		ErrorBinding() {
			super(null);
		}
	}

	public static IBind parse(String uri, IBindingContext context) {
		if (!uri.startsWith("value:")) uri = "value:" + uri;
		try {
			return UriExpressionParser.parse(uri, context);
		} catch (final UriParseException e) {
			IBind result = new ErrorBinding();
			result.setStatus(new IStatus() {
				public String getId() {
					return "";
				}

				public StatusType getType() {
					return StatusType.ERROR;
				}

				public String getMessage() {
					return e.getLocalizedMessage();
				}
				
			});
			return result;
		}
		
	}

}
