package com.ti.backplane.internal.expressionParser;

import com.ti.backplane.bind.IBindValue;

/** infix representation: left '-' right */
class SubtractionOperator extends
		BinaryOperator<// parser info
		IBindValue, // type that this operator can be parsed on
		IUriValue// common interface of binds passed into operator
		> implements // example value is '${one} - ${two}' result is value
		IUriValue {
	private static final String OP = "-"; // subtraction operator

	private static class Factory extends
			BinaryOperator.Factory<IBindValue, IUriValue> {
		private Factory() {
			super(OP);
		}

		protected AbstractBinaryOperator<IBindValue, IUriValue> createOperator() {
			return new SubtractionOperator();
		}
	}

	/** create the bindings at runtime */
	private static class Binding extends
			BinaryOperator.Binding<IBindValue> implements
			BinaryOperator.IIntegerOperator, BinaryOperator.IDecimalOperator {
		public double getValue(double left, double right) {
			return left - right;
		}

		public long getValue(long left, long right) {
			return left - right;
		}

		protected String getOperator() {
			return OP;
		}
	};

	static // create factory at static init time (as soon as class is loaded)
	IOperatorFactory<IBindValue, IUriValue> factory = new Factory();

	@Override
	protected BinaryOperator.Binding<IBindValue> createBinding() {
		return new Binding();
	}
}
