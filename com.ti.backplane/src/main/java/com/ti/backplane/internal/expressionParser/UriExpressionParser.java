package com.ti.backplane.internal.expressionParser;

import com.ti.backplane.bind.IBind;
import com.ti.backplane.bind.IBindProvider;
import com.ti.backplane.bind.IBindValue;

public class UriExpressionParser {
	/**
	 * Creates a bind parses the uri expression.
	 * 
	 * @param uri
	 *            Uri identifying the resource for the bind
	 * @param context
	 *            Binding context providing the backplane used to lookup binds
	 *            for references
	 * @return Bind that represents the uri specified
	 */
	public static IBind parse(String uri,IBindingContext context) throws UriParseException {
		// Top-level expressions are always parsed as read-only.
		IUriValue topLevelExpressionBinding = UriValueBinding.factory.parseUri(uri, true, context
				.getBackplane());
		
		return topLevelExpressionBinding.bind(context); //to resolve all binds
	}

	public static IBind parseIdentifier(String identifier,
			IBindProvider modelParser) {
		IBind result = null;
		// Resolves "a.b.c" one segment at a time. The first segment comes from modelParser; each
		// later one comes from the previous binding, which must be an IBindProvider. Any miss
		// gives null.
		String[] segments = identifier.split("\\.");
		for (String segment : segments) {
			if (result == null) {
				result = modelParser.getBinding(segment);
				if (result == null)
					return result;
			} else {
				if (!(result instanceof IBindProvider))
					return null;
				result = ((IBindProvider) result).getBinding(segment);
				if (result == null)
					return result;
			}
		}

		return result;
	}

	public static IBind createDotOperator(IBindValue lValue, String rValue) {
		return new DotOperator.Binding(lValue, rValue);
	}
}
