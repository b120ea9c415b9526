package com.ti.backplane.internal.expressionParser;

import com.ti.backplane.bind.IBind;

/** Represents any part of a URI expression. (Private).
 * 
 * @param <T>  The bind interface which matches the expected operand type.
 */
interface IUriElement<T extends IBind>
{
   T bind(IBindingContext context);

   /** Returns the value as an operand string.
    * 
    * @return  Returns the value as an operand string.
    */
   String toOperandText();
}
