/*
 * Supplies the unary "!" operator. The factory registers the symbol and creates the operator, and
 * createBinding returns a Binding with a boolean form and an integer form. UnaryOperator picks the
 * form that matches the operand.
 */
package com.ti.backplane.internal.expressionParser;

import com.ti.backplane.bind.IBindValue;

/** Represents the logical unary NOT operator (i.e., '!').
 */
class LogicalNotOperator extends UnaryOperator<IBindValue, IUriValue> implements IUriValue
{
   private static final String OP = "!"; //$NON-NLS-1$

   private static class Binding extends UnaryOperator.Binding<IBindValue>
                                   implements UnaryOperator.IBooleanOperator,
                                              UnaryOperator.IIntegerOperator
   {
      /**
       * The write flag is ignored, and the result is the inverse of value.
       */
      public boolean getValue(boolean value, boolean write) {
         return (value ? false : true);
      }

      protected String getOperator() {
         return OP;
      }

      /**
       * Integers follow the zero-is-false rule: 0 gives 1, and any other value, including
       * negatives, gives 0; for example, 5 gives 0 and -3 gives 0.
       */
      public long getValue(long value, boolean write) {
         return (value == 0 ? 1 : 0);
      }
   }

   static private class Factory extends UnaryOperator.Factory<IBindValue, IUriValue>
   {
      private Factory()
      {
         super(OP);
      }

      protected UnaryOperator<IBindValue, IUriValue> createOperator()
      {
         return new LogicalNotOperator();
      }
   }

   /**
    * Shared factory registered for "!".
    */
   static IOperatorFactory<IBindValue, IUriValue> factory = new Factory();

   protected UnaryOperator.Binding<IBindValue> createBinding()
   {
      return new Binding();
   }
}
