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
    * @param readOnly    <code>true</code> if the expression is bound for reading only; <code>false</code> if it is also written.
    * @param opFactory   The factory which is used to construct the operator.
    * @param precedence  The precedence of the operator (its position in the parser's operator table).
    * @param provider    The bind provider used to save binding errors.
    * @return       If successful, the instance of the operator; otherwise, <code>null</code>.
    * 
    */
   V parse(String uri,
             boolean readOnly,
             AbstractUriBinding.Factory<T, V> opFactory,
             int precedence,
             AbstractBindProvider provider)
      throws UriParseException;

   /**
    * Returns the token this factory recognises. The conditional factory returns "?", and unary
    * factories return the string they were built with.
    */
   String getOperator();
}
