/*
 * Parses and evaluates operators written before their operand. Factory.parse strips the symbol
 * from the front of the text, parses the rest at the same precedence, and wraps the result in a
 * new operator. bind then turns that tree into a Binding holding the bound operand. The Binding
 * forwards listeners, status, staleness, type and read-only state to its operand. For reads and
 * writes alike, it picks a conversion by the value's runtime type and the I*Operator interfaces
 * the concrete subclass implements.
 */
package com.ti.backplane.internal.expressionParser;

import com.ti.backplane.bind.AbstractBindProvider;
import com.ti.backplane.bind.IBindListener;
import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.bind.IChangedListener;
import com.ti.backplane.bind.IDisposable;
import com.ti.backplane.bind.IFinished;
import com.ti.backplane.bind.IStaleListener;
import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.bind.ErrorStatus;

/**
 * 
 * Unary Operator implements the common code needed to parse and implement an
 * operator that is applied to the operand following it. For example the
 * operator '!' will be written as !oldValue
 * 
 */
abstract class UnaryOperator<T extends IBindValue, // example in '!one' IBindValue
		V extends IUriElement<T> // example in '!one' IUriValue
> implements IUriValue {
	/**
	 * Parses a UnaryOperator
	 * 
	 */
	abstract static class Factory<T extends IBindValue, // example in '!one' IBindValue
			V extends IUriElement<T> // example in '!one' IUriValue
	> implements IOperatorFactory<T, V> {
		/**
		 * This symbol is matched as a prefix and also copied into each created operator for
		 * toOperandText.
		 */
		private String operator;

		protected Factory(String operator) {
			this.operator = operator;
		}

		protected abstract UnaryOperator<T, V> createOperator();

		public V parse(String uri, boolean readOnly,
				AbstractUriBinding.Factory<T, V> factory, int precedence,
				AbstractBindProvider backplane) throws UriParseException {
			// For "!one" the operand text is "one", trimmed before parsing. Text without the
			// prefix returns null so other factories can try it.
			if (uri.startsWith(operator)) {
				String operandText = uri.substring(operator.length());

				V operand = factory.parseExpression(
						operandText.trim(), readOnly, precedence, backplane);

				// If the operand text does not parse, null is returned and no operator is created.
				if (operand != null) {
					UnaryOperator<T, V> result = createOperator();
					result.operator = operator;
					result.operand = operand;
					return (V) result;
				}
			}

			return null;
		}

		public String getOperator() {
			return operator;
		}
	}

	/**
	 * A subclass implements only the interfaces for the types it supports. forWrite tells the
	 * direction, so an operator can apply its inverse when a value is written.
	 */
	protected interface IBooleanOperator {
		boolean getValue(boolean value, boolean forWrite);
	}

	protected interface IDecimalOperator {
		double getValue(double value, boolean forWrite);
	}

	protected interface IIntegerOperator {
		long getValue(long value, boolean forWrite);
	}

	protected interface IStringOperator {
		String getValue(String value, boolean forWrite);
	}

	protected interface IArrayOperator {
		Object[] getValue(Object[] valueArray, boolean forWrite);
	}

	abstract static class Binding<T extends IBindValue>
			// bind implementation
			implements // example result part of '!one' IBind
			IBindValue, IDisposable {
		/**
		 * bind sets this before the Binding is used, and almost every method dereferences it.
		 */
		T operand;
		String fName;

		protected abstract String getOperator();

		public void addChangedListener(IChangedListener listener) {
			operand.addChangedListener(listener);
		}

		public void removeChangedListener(IChangedListener listener) {
			operand.removeChangedListener(listener);
		}

		public IStatus getStatus() {
			return operand.getStatus();
		}

		public void setStatus(IStatus status) {
			operand.setStatus(status);
		}

		public void addBindListener(IBindListener listener) {
			operand.addBindListener(listener);
		}

		public void removeBindListener(IBindListener listener) {
			operand.removeBindListener(listener);
		}

		public void dispose() {
			if (operand instanceof IDisposable)
				((IDisposable) operand).dispose();
		}

		/**
		 * A null value is ignored without calling the callback. Otherwise the value is converted
		 * with forWrite true and the result is written to the operand.
		 */
		public void setValue(Object value, IFinished callback) {
			if (value == null)
				return;

			// 'try' to convert value according to type
			Object result = doBooleanOperation(value, true);
			if (result == null)
				result = doNumericOperation(value, true);

			if (result == null)
				result = doArrayOperation(value, true);

			if (result == null)
				result = doStringOperation(value, true);
			// An IStatus result means the conversion failed: it goes to the callback and the
			// operand is left unwritten.
			if (result instanceof IStatus) {
				if (callback != null)
					callback.done((IStatus) result);
				return;
			}
			operand.setValue(result, callback);
		}

		public Object getValue() {
			Object value = operand.getValue();
			if (value == null)
				return null;

			// 'try' to convert value according to type
			Object result = doBooleanOperation(value, false);
			if (result == null)
				result = doNumericOperation(value, false);

			if (result == null)
				result = doArrayOperation(value, false);

			if (result == null)
				result = doStringOperation(value, false);

			// Because setStatus forwards to the operand, the error lands on the operand's status
			// and the read yields null.
			if (result instanceof IStatus) {
				setStatus((IStatus) result);
				result = null;
			}

			return result;
		}

		/**
		 * This returns null for non-boolean values so the next conversion is tried. It returns an
		 * ErrorStatus only when the value is boolean but unsupported.
		 */
		public Object doBooleanOperation(Object value, boolean forWrite) {
			if (value instanceof Boolean) {
				if (this instanceof IBooleanOperator) {
					return new Boolean(((IBooleanOperator) this).getValue(
							((Boolean) value).booleanValue(), forWrite));
				} else {
					return new ErrorStatus(new StringBuilder("Operator '")
							.append(getOperator()).append(
									"' does not support boolean types")
							.toString());
				}
			}

			return null;
		}

		/**
		 * The boxed result type follows the input: Double stays Double, and Float is computed as
		 * double then narrowed to Float. Long stays Long, and Integer, Short and Byte all come
		 * back as Integer. Any other Number subclass, such as BigDecimal, gives an ErrorStatus.
		 */
		public Object doNumericOperation(Object value, boolean forWrite) {
			if (value instanceof Number) {
				// convert 'value' to the right type depending
				// on the numeric type of 'value'
				if (value instanceof Double) {
					if (this instanceof IDecimalOperator) {
						return new Double(((IDecimalOperator) this).getValue(
								((Number) value).doubleValue(), forWrite));
					} else {
						return new ErrorStatus(new StringBuilder("Operator '")
								.append(getOperator()).append(
										"' does not support floating point types")
								.toString());
					}
				} else if (value instanceof Float) {
					if (this instanceof IDecimalOperator) {
						return new Float(((IDecimalOperator) this).getValue(
								((Number) value).doubleValue(), forWrite));
					} else {
						return new ErrorStatus(new StringBuilder("Operator '")
								.append(getOperator()).append(
										"' does not support floating point types")
								.toString());
					}
				} else if (value instanceof Long) {
					if (this instanceof IIntegerOperator) {
						return new Long(((IIntegerOperator) this).getValue(
								((Number) value).longValue(), forWrite));
					} else {
						return new ErrorStatus(new StringBuilder("Operator '")
								.append(getOperator()).append(
										"' does not support integer types")
								.toString());
					}
				} else if (value instanceof Integer || value instanceof Short
						|| value instanceof Byte) {
					if (this instanceof IIntegerOperator) {
						// The long result is cast to int, which drops high bits, and a Short or
						// Byte input returns an Integer.
						return new Integer((int) ((IIntegerOperator) this)
								.getValue(((Number) value).longValue(), forWrite));
					} else {
						return new ErrorStatus(new StringBuilder("Operator '")
								.append(getOperator()).append(
										"' does not support integer types")
								.toString());
					}
				} else {
					return new ErrorStatus(new StringBuilder("Operator '")
							.append(getOperator()).append(
									"' does not support numeric types")
							.toString());
				}
			}

			return null;
		}

		/**
		 * Only reference arrays pass this check; a primitive array such as int[] is not an
		 * Object[] and falls through to the string step.
		 */
		private Object doArrayOperation(Object valueArray, boolean forWrite) {
			if (valueArray instanceof Object[]) {
				if (this instanceof IArrayOperator) {
					return ((IArrayOperator) this).getValue(
							(Object[]) valueArray, forWrite);
				} else {
					return new ErrorStatus(new StringBuilder("Operator '")
							.append(getOperator()).append(
									"' does not support array types")
							.toString());
				}
			}

			return null;
		}

		/**
		 * Anything not caught earlier is handled as its toString text. This step ends the chain
		 * because it never returns null.
		 */
		private Object doStringOperation(Object value, boolean forWrite) {
			if (this instanceof IStringOperator) {
				return ((IStringOperator) this).getValue(value.toString(),
						forWrite);
			} else {
				return new ErrorStatus(new StringBuilder("Operator '")
						.append(getOperator()).append(
								"' does not support string types").toString());
			}
		}

		public Class<?> getType() {
			return operand.getType();
		}

		/**
		 * The output is the symbol followed by the operand's text, for example "!" plus "one".
		 * String.valueOf prints "null" if no symbol is returned.
		 */
		public String toString() {
			return new StringBuilder(String.valueOf(getOperator()))
					.append(operand.toString()).toString();
		}

		public boolean isStale() {
			return operand.isStale();
		}

		public void addStaleListener(IStaleListener listener) {
			operand.addStaleListener(listener);
		}

		public void removeStaleListener(IStaleListener listener) {
			operand.removeStaleListener(listener);
		}

		public boolean isReadOnly() {
			return operand.isReadOnly();
		}

		/**
		 * The name is only stored and returned; no other member here reads it.
		 */
		public void setName(String name) {
			fName = name;
		}

		public String getName() {
			return fName;
		}
	}

	/**
	 * Factory.parse sets both fields right after createOperator.
	 */
	protected V operand;
	protected String operator;

	protected abstract Binding<T> createBinding();

	@SuppressWarnings("unchecked")
	public T bind(IBindingContext context) {
		Binding<T> result = createBinding();
		result.operand = operand.bind(context);
		return (T) result;
	}

	public String toOperandText() {
		return new StringBuilder(String.valueOf(operator)).append(
				operand.toOperandText()).toString();
	}

	/**
	 * The "value:" prefix matches UriUtility.VALUE, which getPath strips off again.
	 */
	public String toString() {
		return new StringBuilder("value:").append(toOperandText()).toString();
	}
}
