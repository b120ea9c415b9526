/*
 * Supplies the "*" operator for integer and decimal operands. The factory registers the symbol and
 * creates the operator, and createBinding returns a Binding with a long form and a double form.
 * BinaryOperator chooses the form for the operand types.
 */
package com.ti.backplane.internal.expressionParser;

import com.ti.backplane.bind.IBindValue;

class MultiplicationOperator
   extends BinaryOperator<IBindValue, IUriValue>
   implements IUriValue
{
   static final private String OP = "*"; //$NON-NLS-1$

   private static class Binding
      extends BinaryOperator.Binding<IBindValue>
      implements  BinaryOperator.IDecimalOperator,
                  BinaryOperator.IIntegerOperator
   {
      public double getValue(double left, double right)
      {
         // Double overflow gives Infinity; 1e200 * 1e200 is positive infinity.
         return left * right;
      }
   
      public long getValue(long left, long right)
      {
         // Long multiplication wraps on overflow: Long.MAX_VALUE * 2 yields -2.
         return left * right;
      }

      protected String getOperator()
      {
         return OP;
      }
   }

   static private class Factory
      extends BinaryOperator.Factory<IBindValue, IUriValue>
   {
      private Factory()
      {
         super(OP);
      }

      protected AbstractBinaryOperator<IBindValue, IUriValue> createOperator()
      {
         return new MultiplicationOperator();
      }
   }

   /**
    * Shared factory registered for "*".
    */
   static IOperatorFactory<IBindValue, IUriValue> factory = new Factory();

   protected BinaryOperator.Binding<IBindValue> createBinding()
   {
      return new Binding();
   }
}
