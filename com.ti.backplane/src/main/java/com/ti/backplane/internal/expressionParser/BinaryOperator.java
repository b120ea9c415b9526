/*
 * Shared evaluation for the arithmetic and logical binary operators. Each concrete Binding opts
 * into operand kinds by implementing IBooleanOperator, IDecimalOperator or IIntegerOperator. The
 * do...Operation hooks return null when the operands are not of their kind, the result when the
 * binding supports them, or an ErrorStatus naming the operator when it does not. Numeric results
 * are rebuilt in the promoted type of both operands, found through the promotion scores and table
 * of the base class.
 */
package com.ti.backplane.internal.expressionParser;

import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.internal.bind.ErrorStatus;

/**
 * Abstract base support for the arithmetic and logical binary operators, whose
 * result is a value of the promoted operand type (see {@link AbstractComparisonOperator}
 * for the operators whose result is a Boolean).
 */
abstract class BinaryOperator<T extends IBindValue, V extends IUriElement<T>> extends AbstractBinaryOperator<T, V>
{
   /** Interface to operators that operate on boolean operands. */
   protected interface IBooleanOperator
   {
      public boolean getValue(boolean leftValue, boolean rightValue);
   }

   /** Interface to operators that operate on decimal operands. */
   protected interface IDecimalOperator
   {
      public double getValue(double leftValue, double rightValue);
   }

   /** Interface to operators that operate on integer operands. */
   protected interface IIntegerOperator
   {
      public long getValue(long leftValue, long rightValue);
   }

   abstract static class Factory<T extends IBindValue, V extends IUriElement<T>> extends AbstractBinaryOperator.Factory<T, V>
   {
      protected Factory(String operator)
      {
         super(operator);
      }
   }

   abstract static class Binding<T extends IBindValue> extends AbstractBinaryOperator.Binding<T>
   {
      @Override
      protected Object doBooleanOperation(Object leftValue, Object rightValue)
      {
         // Null means this hook does not apply because the operands are not both Boolean.
         if (!(leftValue instanceof Boolean && rightValue instanceof Boolean))
            return null;
         if (!(this instanceof IBooleanOperator))
            return new ErrorStatus("Operator '" + getOperator() + "' does not support boolean types");
         return Boolean.valueOf(((IBooleanOperator) this).getValue(((Boolean) leftValue).booleanValue(),
            ((Boolean) rightValue).booleanValue()));
      }

      /** The result has the type of the promoted operands: Double, Float, Long, Integer, Short or Byte. */
      @Override
      protected Object doNumericOperation(Object leftValue, Object rightValue)
      {
         if (!(leftValue instanceof Number && rightValue instanceof Number))
            return null;

         // The lower score wins; scores below SCORE_DOUBLE are unsupported, those below SCORE_LONG
         // are floating point and the rest integer, so Integer 5 and Long 4 give a Long result, as
         // the test 'a + b * 2' shows.
         int resultScore = Math.min(getPromotionScore(leftValue.getClass()), getPromotionScore(rightValue.getClass()));
         if (resultScore < SCORE_DOUBLE)
            return new ErrorStatus("Operator '" + getOperator() + "' does not support numeric types");

         Number left = (Number) leftValue;
         Number right = (Number) rightValue;
         if (resultScore < SCORE_LONG)
         {
            if (!(this instanceof IDecimalOperator))
               return new ErrorStatus("Operator '" + getOperator() + "' does not support floating point types");
            double result = ((IDecimalOperator) this).getValue(left.doubleValue(), right.doubleValue());
            // Any floating score other than SCORE_DOUBLE becomes Float, the double narrowed by the
            // cast; the (Number) cast stops the conditional from unboxing both branches and
            // returning a Double every time.
            return (resultScore == SCORE_DOUBLE) ? (Number) Double.valueOf(result) : Float.valueOf((float) result);
         }

         if (!(this instanceof IIntegerOperator))
            return new ErrorStatus("Operator '" + getOperator() + "' does not support integer types");
         long result;
         try
         {
            result = ((IIntegerOperator) this).getValue(left.longValue(), right.longValue());
         }
         catch (ArithmeticException e)
         {
            // Integer division by zero throws ArithmeticException, which becomes a status such as
            // "Operator '/': / by zero" instead of a value.
            return new ErrorStatus("Operator '" + getOperator() + "': " + e.getMessage());
         }
         // The long result is cast down to the promoted type, so two Integers give an Integer;
         // out-of-range results wrap, e.g. Byte 100 + Byte 100 computes 200 and returns Byte -56.
         Class<?> type = promotionTable[resultScore];
         if (type == Long.class)
            return Long.valueOf(result);
         if (type == Integer.class)
            return Integer.valueOf((int) result);
         // As above, the (Number) cast keeps Short and Byte from being promoted to one common
         // boxed type.
         return (type == Short.class) ? (Number) Short.valueOf((short) result) : Byte.valueOf((byte) result);
      }

      @Override
      protected Object doArrayOperation(Object leftValue, Object rightValue)
      {
         // Null unless at least one operand is an Object[]; any array operand then gets an error.
         if (!(leftValue instanceof Object[]) && !(rightValue instanceof Object[]))
            return null;
         return new ErrorStatus("Operator '" + getOperator() + "' does not support array types");
      }

      @Override
      protected Object doStringOperation(Object leftValue, Object rightValue)
      {
         // This hook always produces an error: it says string when either operand is a String and
         // mixed otherwise.
         String type = (leftValue instanceof String || rightValue instanceof String) ? "string" : "mixed";
         return new ErrorStatus("Operator '" + getOperator() + "' does not support " + type + " types");
      }

      /** The promoted type of the operands' types, or Object when there is none. */
      public Class<?> getType()
      {
         // Uses the declared operand types, not current values; a negative score from either type
         // gives Object.
         int score = Math.min(getPromotionScore(leftOperand.getType()), getPromotionScore(rightOperand.getType()));
         return (score < 0) ? Object.class : promotionTable[score];
      }
   }

   protected abstract Binding<T> createBinding();
}
