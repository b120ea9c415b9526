package com.ti.backplane.internal.expressionParser;

import com.ti.backplane.bind.AbstractBind;
import com.ti.backplane.bind.AbstractBindProvider;
import com.ti.backplane.bind.IBindListener;
import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.bind.IChangedListener;
import com.ti.backplane.bind.IDisposable;
import com.ti.backplane.bind.IFinished;
import com.ti.backplane.bind.IStaleListener;
import com.ti.backplane.bind.IStatus;

import java.lang.reflect.Array;

/**
 * Abstract base support for binary operator implementations.
 * 
 * <pre>
 *  
 *  T               = IBindValue type of the operator.
 *  V               = IUriElement of the operator.
 * 
 * </pre>
 */
abstract class AbstractBinaryOperator<T extends IBindValue, V extends IUriElement<T>> implements IUriValue {

  /**
   * Abstract factory for binary operators.
   * 
   * <pre>
   *  
   *  T               = IBindValue type of the operator.
   *  V               = IUriElement of the operator.
   * 
   * </pre>
   */
  abstract static class Factory<T extends IBindValue, V extends IUriElement<T>> implements IOperatorFactory<T, V> {
    /**
     * The operator text is searched for in the uri and copied into every operator this factory
     * creates.
     */
    private String operator;

    protected Factory(String operator) {
      this.operator = operator;
    }

    protected abstract AbstractBinaryOperator<T, V> createOperator();

    /**
     * By default read/write binding is refused, so parse throws when readOnly is false; subclasses
     * override this to allow it.
     */
    protected boolean allowWritable(V leftOperand, V rightOperand) {
      return false;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public V parse(String uri, boolean readOnly, AbstractUriBinding.Factory<T, V> factory, int precedence,
        AbstractBindProvider backplane) throws UriParseException {
      // The operator has to be preceded by a field or symbol. This automatically rules out occurrences of the
      // operator at the beginning of the string where it would be some kind of symbol

      int pos = factory.findLastIndexOf(uri, operator);

      // Convert the 2 uri strings from the seperator into sub-expressions

      if (pos > 0 && pos < uri.length() - 1) {
        // Reached only when the operator is neither the first nor the last character; otherwise
        // null is returned so that other parses can be tried.
        String operandText = uri.substring(0, pos);
        // The left side keeps the same precedence so it may contain this operator again, while the
        // right side is parsed at precedence + 1. If the split falls at the last occurrence, "a -
        // b - c" groups as (a - b) - c.
        V leftOperand = factory.parseExpression(operandText.trim(), readOnly, precedence, backplane);

        // Skip the whole operator text, which may be longer than one character.
        operandText = uri.substring(pos + operator.length());
        V rightOperand = factory.parseExpression(operandText.trim(), readOnly, precedence + 1, backplane);

        // Subclasses decide whether the operator may bind read/write properties

        if (!readOnly && !allowWritable(leftOperand, rightOperand)) {
          // The check runs after both operands have parsed, so an error inside an operand is
          // reported before this one.
          StringBuilder msg = new StringBuilder();
          msg.append("The '");
          msg.append(operator);
          msg.append("' operator is not allowed here.  You cannot use binary operators to bind read/write properties.");
          throw new UriParseException(msg.toString());
        }

        // The parts make a valid operation so return it.

        AbstractBinaryOperator<T, V> result = createOperator();
        // createOperator returns a blank instance; the factory fills in the operands and the
        // operator text.
        result.leftOperand = leftOperand;
        result.rightOperand = rightOperand;
        result.operator = operator;
        return (V) result;
      }
      return null;
    }

    public String getOperator() {
      return operator;
    }
  }

  /**
   * Base support for binary operators.
   * 
   * <pre>
   *  
   *  T               = IBindValue type of the operator.
   * 
   * </pre>
   */
  abstract static class Binding<T extends IBindValue> extends AbstractBind implements IBindValue, IDisposable {
    /** Handles on the elements of the operator */

    protected T leftOperand;
    protected T rightOperand;

    protected abstract String getOperator();

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
      // Both operands must already be set by bind.
      StringBuilder result = new StringBuilder(leftOperand.toString());
      result.append(' ');
      result.append(getOperator());
      result.append(' ');
      result.append(rightOperand.toString());
      return result.toString();
    }

    /**
     * {@inheritDoc}
     */
    public void setValue(Object value, IFinished callback) {
      // Binary results are read-only: the value is discarded and the callback completes with no
      // status.
      callback.done(null);
    }

    /**
     * {@inheritDoc}
     */
    public void addChangedListener(IChangedListener listener) {
      // Listeners go to both operands because a change on either side changes the result.
      leftOperand.addChangedListener(listener);
      rightOperand.addChangedListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    public void removeChangedListener(IChangedListener listener) {
      leftOperand.removeChangedListener(listener);
      rightOperand.removeChangedListener(listener);
    }

    /**
     * Subscribe to receive callbacks when this bind is created
     * {@inheritDoc}
     */
    public void addBindListener(IBindListener listener) {
      // The listener is registered on this binding as well as on both operands.
      super.addBindListener(listener);
      leftOperand.addBindListener(listener);
      rightOperand.addBindListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    public void removeBindListener(IBindListener listener) {
      super.removeBindListener(listener);
      leftOperand.removeBindListener(listener);
      rightOperand.removeBindListener(listener);
    }

    /**
     * This bind is disposed when the operator is destroyed
     */

    public void dispose() {
      // This binding disposes its operands, but only those that are IDisposable.
      if (leftOperand instanceof IDisposable)
        ((IDisposable) leftOperand).dispose();
      if (rightOperand instanceof IDisposable)
        ((IDisposable) rightOperand).dispose();
    }

    /**
     * Return the status of the operStor. If there is a status then there is an error with this operation
     */

    public IStatus getStatus() {
      // The first non-null status wins: this binding's own, then the left operand's, then the
      // right operand's.
      IStatus status = super.getStatus();
      if (status == null)
        status = leftOperand.getStatus();
      if (status == null)
        status = rightOperand.getStatus();
      return status;
    }

    /**
     * This is the ordered list of classes to use to determine the promotion precedence of 2 operands. We want the
     * arithmetic operators to promote the types of all operands to something the operators can handle.
     */

    static final Class<?>[] promotionTable = { Array.class, String.class, Double.class, Float.class, Long.class,
        Integer.class, Short.class, Byte.class, Boolean.class };
    /**
     * These scores are computed once from the table, so reordering the table changes them.
     */
    static final int SCORE_DOUBLE = getPromotionScore(Double.class);
    static final int SCORE_LONG = getPromotionScore(Long.class);

    /**
     * Return the position in the promotion table which determines if the first operand should be promoted to the type
     * of the second operand or if the first operand is the higher precedence
     */
    protected static int getPromotionScore(Class<?> type) {
      // The score is the table position, e.g. Double scores 2, Long 4 and Boolean 8. An exact
      // class match is required, so subclasses and primitive classes score -1.
      int i = promotionTable.length;

      // Search the table from the end; -1 means the type is not in the table

      while (i-- > 0) {
        if (type.equals(promotionTable[i]))
          return i;
      }
      return -1;
    }

    /**
     * Perform a binary boolean operation
     */

    protected abstract Object doBooleanOperation(Object leftValue, Object rightValue);

    /**
     * Perform a numeric operation
     */

    protected abstract Object doNumericOperation(Object leftValue, Object rightValue);

    /**
     * Perform a mathematical operation on an array
     */

    protected abstract Object doArrayOperation(Object leftValue, Object rightValue);

    /**
     * Perform a string operation
     */

    protected abstract Object doStringOperation(Object leftValue, Object rightValue);

    /**
     * {@inheritDoc}
     */

    @Override
    public Object getValue() {

      // Both operands are read even if the first one turns out to be null.
      Object leftValue = leftOperand.getValue();
      Object rightValue = rightOperand.getValue();

      // If either operand is null then the other is irrelavant

      if (leftValue == null || rightValue == null)
        return null;

      // Each operation returns null when it does not apply, so the first applicable kind wins in
      // the order boolean, numeric, array, string. If none applies the result is null.
      Object result = doBooleanOperation(leftValue, rightValue);
      if (result == null)
        result = doNumericOperation(leftValue, rightValue);
      if (result == null)
        result = doArrayOperation(leftValue, rightValue);
      if (result == null)
        result = doStringOperation(leftValue, rightValue);

      // An IStatus result is an error: it becomes this binding's status and the value is null. Any
      // other result clears an earlier error. The null-operand return above leaves the status
      // unchanged.
      if (result instanceof IStatus) {
        setStatus((IStatus) result);
        result = null;
      } else {
        setStatus(null);
      }
      return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isStale() {
      // The result is stale when either operand is stale.
      if (leftOperand.isStale() || rightOperand.isStale())
        return true;
      else
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addStaleListener(IStaleListener listener) {
      leftOperand.addStaleListener(listener);
      rightOperand.addStaleListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeStaleListener(IStaleListener listener) {
      leftOperand.removeStaleListener(listener);
      rightOperand.removeStaleListener(listener);
    }

    /**
     * Return true of this bind binds to a read only property
     * 
     * @return this is always read only
     */

    public boolean isReadOnly() {
      return true;
    }
  }

  /**
   * Create's the binding
   */
  protected abstract Binding<T> createBinding();

  /**
   * Binds both operands and combines them in the operator's binding.
   * 
   * {@inheritDoc}
   */
  @SuppressWarnings("unchecked")
  public T bind(IBindingContext context) {

    // createBinding returns a binding with no operands; the left operand is bound before the
    // right.
    Binding<T> result = createBinding();
    result.leftOperand = leftOperand.bind(context);
    result.rightOperand = rightOperand.bind(context);
    return (T) result;
  }

  /** The operator */
  protected String operator;

  /** The left operand */
  protected V leftOperand;

  /** The right operand */
  protected V rightOperand;

  /**
   * {@inheritDoc}
   */
  public String toOperandText() {
    // For example, operands "a" and "b" with "+" give "a + b".
    StringBuilder text = new StringBuilder();
    text.append(leftOperand.toOperandText());
    text.append(" ");
    text.append(operator);
    text.append(" ");
    text.append(rightOperand.toOperandText());
    return text.toString();
  }

  /** Show the expression text in the output. Good for debugging */
  @Override
  public String toString() {
    return new StringBuilder().append("value:").append(toOperandText()).toString();
  }
}
