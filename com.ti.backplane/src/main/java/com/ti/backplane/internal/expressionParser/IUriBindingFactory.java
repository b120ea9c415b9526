package com.ti.backplane.internal.expressionParser;

import com.ti.backplane.bind.AbstractBindProvider;

/** Represents a scheme-specific URI factory for bindings. 
 * 
 * @param <T>  The type expected of the binding result.
 */
interface IUriBindingFactory<T>
{
   /** Parses the URI for the specified bind target.
    * 
    * @param uri  The URI of the bind target.
    * @param ignoreCase  Specifies whether or not to ignore case when matching bindings. 
    * @param provider  The provider to use for URI resolution.
    * @throws UriParseException  Thrown if the URI is invalid.
    */
   T parseUri(String uri, boolean ignoreCase, AbstractBindProvider provider) throws UriParseException;

   /** Parses the specified text fragment for the specified bind target. */
   T parseExpression(String uri, boolean ignoreCase, int pos, AbstractBindProvider provider) throws UriParseException;
}
