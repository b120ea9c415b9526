package com.ti.backplane.internal.expressionParser;

import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.bind.IFinished;
import com.ti.backplane.internal.bind.ErrorStatus;

/**
 * Binds the two-argument function Q(value, q). Reading returns value times 2^-q as a double.
 * Writing applies the inverse: it multiplies by 2^q, rounds to the nearest long and stores that in
 * the first operand. Factory registers the name and argument count, and each createBinding call
 * yields a fresh Binding that works on the inherited operands list. For example, Q(12, 2) reads
 * 3.0.
 */
public class QOperator extends AbstractFunctionOperator<IBindValue, IUriValue>
		implements IUriValue {

	private static final String FN = "Q"; // Q Operator: divides a value by 2^q
											// where q is second parameter

	private static class Factory extends
			AbstractFunctionOperator.Factory<IBindValue, IUriValue> {
		Factory() {
			super(FN, 2/* args */);
		}

		protected AbstractFunctionOperator<IBindValue, IUriValue> createOperator() {
			return new QOperator();
		}
	}

	private static class Binding extends AbstractFunctionOperator.Binding<IBindValue> {
		public Binding() {
		}

		public Object getValue() {
			Object value = operands.get(0).getValue();
			Object q = operands.get(1).getValue();
			if (value instanceof Number && q instanceof Number) {
				// Clearing the status on success lets an earlier error disappear once both
				// operands become numeric.
				setStatus(null);
				// get Math.scalb argument to be negative q
				return Math.scalb(((Number) value).doubleValue(), -((Number) q)
						.intValue());
			} else if (getStatus() == null) {
				setStatus(new ErrorStatus("Operator '" + getOperator()
						+ "' only supports numeric parameters."));
			}

			return null;// error
		}

		public void setValue(Object value, IFinished callback) {
			Object q = operands.get(1).getValue();
			if (value instanceof String)
				try {
					// Text that does not parse stays a String and falls through to the error
					// branch below.
					value = Double.parseDouble((String) value);
				} catch (NumberFormatException e) {
					// left as text, reported below
				}

			if (value instanceof Number && q instanceof Number) {
				// round to the nearest
				long newValue = Math.round(Math.scalb(((Number) value)
						.doubleValue(), ((Number) q).intValue()));
				// The result is stored as a Long, so fractions are lost. Writing 3.3 with q = 2
				// stores round(13.2) = 13, which then reads back as 3.25.
				operands.get(0).setValue(new Long(newValue), callback);
			} else {
				callback.done(new ErrorStatus("Operator '" + getOperator()
						+ "' only supports numeric parameters."));
			}
		}

		protected String getFunctionName() {
			return FN;
		}

		public Class<?> getType() {
			// This matches the double produced by Math.scalb in getValue.
			return Double.class;
		}

		public boolean isReadOnly() {
			// Writes are always accepted here; non-numeric input is rejected later through the
			// callback.
			return false;
		}
	}

	/**
	 * A single shared factory is created when the class loads.
	 */
	static IOperatorFactory<IBindValue, IUriValue> factory = new Factory();

	@Override
	protected AbstractFunctionOperator.Binding<IBindValue> createBinding(IBindingContext context) {
		return new Binding();
	}

}
