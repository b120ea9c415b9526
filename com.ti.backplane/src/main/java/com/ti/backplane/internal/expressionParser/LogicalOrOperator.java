/*
 * Supplies the "||" operator on boolean operands. The factory registers the symbol and creates the
 * operator, and createBinding returns a Binding with one two-boolean form that reports a Boolean
 * type. BinaryOperator feeds it the evaluated operands.
 */
package com.ti.backplane.internal.expressionParser;

import com.ti.backplane.bind.IBindValue;

/* Represents the logical OR operator (i.e., '||').
 */
class LogicalOrOperator
   extends BinaryOperator<IBindValue, IUriValue>
   implements IUriValue
{
   private static final String OP = "||";

   private static class Binding
      extends BinaryOperator.Binding<IBindValue>
      implements BinaryOperator.IBooleanOperator
   {
      /**
       * Both operands are already evaluated, so the result is false only for false and false.
       */
      public boolean getValue(boolean left, boolean right)
      {
         if (left || right)
            return true;
         else
            return false; 
      }

      protected String getOperator()
      {
         return OP;
      }

      /**
       * The result type is Boolean regardless of operand types.
       */
      public Class<?> getType()
      {
         return Boolean.class;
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
         return new LogicalOrOperator();
      }
   }

   /**
    * Shared factory registered for "||".
    */
   static IOperatorFactory<IBindValue, IUriValue> factory = new Factory();

   protected BinaryOperator.Binding<IBindValue> createBinding()
   {
      return new Binding();
   }
}
