package com.ti.backplane.internal.expressionParser;

import com.ti.backplane.bind.AbstractBindProvider;
import com.ti.backplane.bind.IBind;

/** Represents a factory which is responsible for parsing operators. (Private).
 */
public interface IOperatorFactory<T extends IBind, V extends IUriElement<T>>
{
   /** Parses the expression for this operator with the specified left and right operands. (Private).
    * 
    * @param uri         The URI of the operator expression.
    * @param ignoreCase  <code>true</code> to ignore case while parsing; <code>false</code> to remain case-sensitive.
    * @param opFactory   The factory which is used to construct the operator.
    * @param opPos       The position of the operator within the URI string.
    * @param provider    The bind provider used to save binding errors.
    * @return       If successful, the instance of the operator; otherwise, <code>null</code>.
    * 
    */
   V parse(String uri,
             boolean ignoreCase,
             AbstractUriBinding.Factory<T, V> opFactory,
             int opPos,
             AbstractBindProvider provider)
      throws UriParseException;

   String getOperator();
}
