/*
 * Unary bitwise NOT '~' for the parser: the static factory builds an ArithmeticNotOperator for the
 * token, and its binding implements only the integer operator, so ~0 yields -1 and non-integer
 * operands are left to the base class.
 */
package com.ti.backplane.internal.expressionParser;

import com.ti.backplane.bind.IBindValue;

/** Represents the unary bitwise NOT operator (i.e., '~'). */
class ArithmeticNotOperator extends UnaryOperator<IBindValue, IUriValue> implements IUriValue
{
   static private final String OP = "~"; //$NON-NLS-1$

   private static class Binding extends UnaryOperator.Binding<IBindValue>
      implements UnaryOperator.IIntegerOperator
   {
      protected String getOperator() {
         return OP;
      }

      /**
       * The write flag is not used here: bitwise NOT is its own inverse, e.g. ~5 is -6 and ~-6 is
       * 5.
       */
      public long getValue(long value, boolean write) {
         return ~value;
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
         return new ArithmeticNotOperator();
      }
   }

   static IOperatorFactory<IBindValue, IUriValue> factory = new Factory();

   protected UnaryOperator.Binding<IBindValue> createBinding()
   {
      return new Binding();
   }
}
