/*
 * Equality '==' as a comparison operator. The static factory builds an EqualsOperator for the
 * token. Its binding supports string, boolean, integer and decimal operands, and each overload
 * returns whether the two sides are equal.
 */
package com.ti.backplane.internal.expressionParser;

import com.ti.backplane.bind.IBindValue;

class EqualsOperator
   extends AbstractComparisonOperator<IBindValue, IUriValue>
{
   private static final String OP = "==";

   private static class Binding extends AbstractComparisonOperator.Binding<IBindValue>
      implements AbstractComparisonOperator.IStringOperator,
                 AbstractComparisonOperator.IBooleanOperator,
                 AbstractComparisonOperator.IIntegerOperator,
                 AbstractComparisonOperator.IDecimalOperator
   {
      public boolean getValue(double left, double right)
      {
         // Doubles compare with ==, so NaN never equals itself and 0.0 equals -0.0.
         return left == right;
      }

      public boolean getValue(long left, long right)
      {
         return left == right;
      }

      public boolean getValue(boolean left, boolean right)
      {
         return left == right;
      }

      public boolean getValue(String left, String right)
      {
         // compareTo is 0 exactly when the strings hold the same characters, so 'a' == 'a' is true
         // and 'a' == 'A' false.
         return left.compareTo(right) == 0;
      }

      protected String getOperator()
      {
         return OP;
      }
   }

   static private class Factory
   extends AbstractComparisonOperator.Factory<IBindValue, IUriValue>
   {
      protected Factory()
      {
         super(OP);
      }

      protected AbstractBinaryOperator<IBindValue, IUriValue> createOperator()
      {
         return new EqualsOperator();
      }
   }

   static IOperatorFactory<IBindValue, IUriValue> factory = new Factory();

   protected AbstractComparisonOperator.Binding<IBindValue> createBinding()
   {
      return new Binding();
   }
}
