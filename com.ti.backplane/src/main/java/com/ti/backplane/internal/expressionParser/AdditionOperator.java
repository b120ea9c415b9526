/*
 * Addition for the expression parser. The static factory builds an AdditionOperator for the '+'
 * token. Its binding adds long or double operands, and BinaryOperator.Binding picks between them
 * from the promoted operand types. Because the binding implements no boolean operator, boolean
 * operands get an error status.
 */
package com.ti.backplane.internal.expressionParser;

import com.ti.backplane.bind.IBindValue;

/** infix representation: left '+' right */
class AdditionOperator extends BinaryOperator<IBindValue, IUriValue> implements IUriValue
{
   private static final String OP = "+";

   private static class Factory extends BinaryOperator.Factory<IBindValue, IUriValue>
   {
      private Factory()
      {
         super(OP);
      }

      protected AbstractBinaryOperator<IBindValue, IUriValue> createOperator()
      {
         return new AdditionOperator();
      }
   }

   private static class Binding extends BinaryOperator.Binding<IBindValue>
      implements BinaryOperator.IIntegerOperator, BinaryOperator.IDecimalOperator
   {
      public double getValue(double left, double right)
      {
         return left + right;
      }

      public long getValue(long left, long right)
      {
         // Long addition wraps silently rather than throwing, e.g. Long.MAX_VALUE + 1 gives
         // Long.MIN_VALUE, so no error status arises from it.
         return left + right;
      }

      protected String getOperator()
      {
         return OP;
      }
   }

   static IOperatorFactory<IBindValue, IUriValue> factory = new Factory();

   protected BinaryOperator.Binding<IBindValue> createBinding()
   {
      return new Binding();
   }
}
