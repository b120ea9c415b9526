package com.ti.backplane.internal.expressionParser;

import com.ti.backplane.bind.IBindValue;

/** Represents a boolean literal (i.e., 'true' or 'false'). */
class BooleanLiteral
   extends AbstractLiteralBinding<Boolean, IBindValue>
   implements IBindValue, IUriValue
{
   BooleanLiteral(Boolean literal)
   {
      literalValue = literal;
   }

   public String toOperandText()
   {
      return literalValue.toString();
   }

   /** Returns the literal of 'true' or 'false', otherwise <code>null</code>. */
   static BooleanLiteral parseLiteral(String uri)
   {
      // The match is exact and case-sensitive, so "True" or " true" is not a boolean literal.
      if (uri.equals("true") || uri.equals("false"))
         return new BooleanLiteral(Boolean.valueOf(uri));
      return null;
   }
}
