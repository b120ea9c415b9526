package com.ti.backplane.internal.expressionParser;

import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.internal.bind.ErrorStatus;

import java.lang.reflect.Array;

/**
 * Abstract base support for comparisone operator implementations.
 * 
 * <pre>
 *  
 *  T               = IBindValue type of the operator.
 *  V               = IUriElement of the operator.
 * 
 * </pre>
 */
abstract class AbstractComparisonOperator<T extends IBindValue, V extends IUriElement<T>> extends
    AbstractBinaryOperator<T, V> {

  /**
   * Interface to operators that operate on array operands.
   */
  protected interface IArrayOperator {
    public boolean getValue(Object[] leftValue, Object[] rightValue);
  }

  /**
   * Interface to operators that operate on boolean operands.
   */
  protected interface IBooleanOperator {
    public boolean getValue(boolean leftValue, boolean rightValue);
  }

  /**
   * Interface to operators that operate on double precision operands. This covers all decimal numeric types.
   */
  protected interface IDecimalOperator {
    public boolean getValue(double leftValue, double rightValue);
  }

  /**
   * Interface to operators that operate on integer operands. This covers all numeric types that are fixed point or
   * guaranteed to be truncable to a 64 bit long.
   */
  protected interface IIntegerOperator {
    public boolean getValue(long leftValue, long rightValue);
  }

  /**
   * Interface to operators that operate on string operands. meaning the test is on the string representation of the
   * object and not the actual object itself
   */
  protected interface IStringOperator {
    public boolean getValue(String leftValue, String rightValue);
  }

  /**
   * Abstract factory for comparison operator binds.
   * 
   * <pre>
   * 
   * T               = Bind type of the operator.
   * V               = IUriElement of the operator.
   * 
   * </pre>
   */
  abstract static class Factory<T extends IBindValue, V extends IUriElement<T>> extends
      AbstractBinaryOperator.Factory<T, V> {
    protected Factory(String operator) {
      super(operator);
    }

  }

  /**
   * Abstract base support for comparisone operator binds.
   * 
   * <pre>
   *  
   *  T               = Bind type of the operator.
   * 
   * </pre>
   */
  abstract static class Binding<T extends IBindValue> extends AbstractBinaryOperator.Binding<T> {

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object doBooleanOperation(Object leftValue, Object rightValue) {
      // Null means the operands are not both Boolean and another operation may take them. An
      // ErrorStatus means the types match but the operator does not implement IBooleanOperator.
      if (!(leftValue instanceof Boolean && rightValue instanceof Boolean))
        return null;
      if (!(this instanceof IBooleanOperator))
        return new ErrorStatus("Operator '" + getOperator() + "' does not support boolean types");

      return new Boolean(((IBooleanOperator) this).getValue(((Boolean) leftValue).booleanValue(), ((Boolean) rightValue)
          .booleanValue()));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object doNumericOperation(Object leftValue, Object rightValue) {

      if (!(leftValue instanceof Number && rightValue instanceof Number))
        return null;

      int leftScore = getPromotionScore(leftValue.getClass());
      int rightScore = getPromotionScore(rightValue.getClass());
      // The lower score decides. Any operand outside the table fails, and any floating operand
      // forces a double comparison, e.g. a Long against a Double.
      int resultScore = Math.min(leftScore, rightScore);

      // A number type that is not in the promotion table

      if (resultScore < SCORE_DOUBLE) {
        return new ErrorStatus("Operator '" + getOperator() + "' does not support numeric types");
      }

      // Output type is a floating type

      if (resultScore < SCORE_LONG) {
        if (!(this instanceof IDecimalOperator))
          return new ErrorStatus("Operator '" + getOperator() + "' does not support floating point types");
        return new Boolean(((IDecimalOperator) this).getValue(((Number) leftValue).doubleValue(),
            ((Number) rightValue).doubleValue()));
      }

      if (!(this instanceof IIntegerOperator))
        return new ErrorStatus("Operator '" + getOperator() + "' does not support integer types");
      // Both operands are compared as 64-bit longs.
      return new Boolean(((IIntegerOperator) this).getValue(((Number) leftValue).longValue(),
          ((Number) rightValue).longValue()));
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected Object doArrayOperation(Object leftValue, Object rightValue) {
      // One array operand is enough to take this path. Null is returned only when neither operand
      // is an array.
      if (!(leftValue instanceof Object[]) && !(rightValue instanceof Object[]))
        return null;

      if (!(this instanceof IArrayOperator))
        return new ErrorStatus("Operator '" + getOperator() + "' does not support array types");

      // Let's promote the non-array values to arrays to make the math easier

      if (!(leftValue instanceof Object[])) {
        // Wraps the scalar in a one-element array of its own runtime class, e.g. Integer 5 becomes
        // {5}, so the operator always receives two arrays.
        Object result = Array.newInstance(leftValue.getClass(), 1);
        Array.set(result, 0, leftValue);
        return ((IArrayOperator) this).getValue((Object[]) result, (Object[]) rightValue);
      }

      if (!(rightValue instanceof Object[])) {
        Object result = Array.newInstance(rightValue.getClass(), 1);
        Array.set(result, 0, rightValue);
        return ((IArrayOperator) this).getValue((Object[]) leftValue, (Object[]) result);
      }

      return ((IArrayOperator) this).getValue((Object[]) leftValue, (Object[]) rightValue);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Object doStringOperation(Object leftValue, Object rightValue) {
      // Only when both operands are Strings is an unsupported operator reported as a string error.
      if (leftValue instanceof String && rightValue instanceof String) {
        if (this instanceof IStringOperator)
          return ((IStringOperator) this).getValue(leftValue.toString(), rightValue.toString());
  
        return new ErrorStatus("Operator '" + getOperator() + "' does not support string types");
      }
  
      // One or the other of the types are not operable well let's try to make it work
      // by looking for a fit
  
      if (this instanceof IStringOperator)
        return ((IStringOperator) this).getValue(leftValue.toString(), rightValue.toString());
  
      // Name the first operand type this operator does not support

      String type = getTypeName(leftValue);
      // The error names the left operand's unsupported type first, then the right's, and "object"
      // when neither fits a category.
      if (type == null)
        type = getTypeName(rightValue);
      if (type == null)
        type = "object";
      return new ErrorStatus("Operator '" + getOperator() + "' does not support " + type + " types");
    }

    private String getTypeName(Object operand) {
      if (operand instanceof Object[] && !(this instanceof IArrayOperator))
        return "array";
      else if (operand instanceof String && !(this instanceof IStringOperator))
        return "string";
      else if (operand instanceof Boolean && !(this instanceof IBooleanOperator))
        return "boolean";
      else if (operand instanceof Number) {
        // Double and Float count as decimal. Every other Number counts as integer, matching the
        // long path in doNumericOperation.
        if (operand instanceof Double || operand instanceof Float) {
          if (!(this instanceof IDecimalOperator))
            return "decimal";
        } else if (!(this instanceof IIntegerOperator))
          return "integer";
      }
      return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class<?> getType() {
      // A comparison produces a Boolean, although the operations may return an ErrorStatus
      // instead.
      return Boolean.class;
    }
  }
}
