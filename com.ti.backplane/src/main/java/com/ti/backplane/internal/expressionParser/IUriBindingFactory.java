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
    * @param readOnly  Specifies whether or not the bind target is only read. 
    * @param provider  The provider to use for URI resolution.
    * @throws UriParseException  Thrown if the URI is invalid.
    */
   T parseUri(String uri, boolean readOnly, AbstractBindProvider provider) throws UriParseException;

   /** Parses the specified text fragment for the specified bind target. */
   T parseExpression(String uri, boolean readOnly, int precedence, AbstractBindProvider provider) throws UriParseException;
}
