/*
 * Groups operator factories that share one precedence level and acts as a single factory for them.
 * For each member, parse asks the binding factory for the last position of that member's symbol.
 * It then hands the whole text to the member whose position is furthest right. When no member
 * reports a non-negative position, it returns null.
 */
package com.ti.backplane.internal.expressionParser;

import com.ti.backplane.bind.AbstractBindProvider;
import com.ti.backplane.bind.IBind;

import java.util.ArrayList;

class OperatorList<
		T extends IBind,// example: IBindValue
		V extends IUriElement<T>// example: IUriValue
		> implements IOperatorFactory<T, V> {
	/**
	 * Order matters here: a later entry replaces an earlier one only when its position is strictly
	 * greater, so the earlier entry wins ties. getOperator reports the first entry's symbol.
	 */
	ArrayList<IOperatorFactory<T, V>> samePrecedenceOperators;

	OperatorList(IOperatorFactory<T, V> op1, IOperatorFactory<T, V> op2) {
		samePrecedenceOperators = new ArrayList<IOperatorFactory<T, V>>(2);
		samePrecedenceOperators.add(op1);
		samePrecedenceOperators.add(op2);
	}

	OperatorList(IOperatorFactory<T, V> op1, IOperatorFactory<T, V> op2,
			IOperatorFactory<T, V> op3) {
		samePrecedenceOperators = new ArrayList<IOperatorFactory<T, V>>(3);
		samePrecedenceOperators.add(op1);
		samePrecedenceOperators.add(op2);
		samePrecedenceOperators.add(op3);
	}

	OperatorList(IOperatorFactory<T, V> op1, IOperatorFactory<T, V> op2,
			IOperatorFactory<T, V> op3, IOperatorFactory<T, V> op4) {
		samePrecedenceOperators = new ArrayList<IOperatorFactory<T, V>>(4);
		samePrecedenceOperators.add(op1);
		samePrecedenceOperators.add(op2);
		samePrecedenceOperators.add(op3);
		samePrecedenceOperators.add(op4);
	}

	public V parse(String uri, boolean readOnly,
			AbstractUriBinding.Factory<T, V> factory, int precedence, AbstractBindProvider backplane)
			throws UriParseException {
		// Starting at -1 lets any non-negative position win, while a negative result never
		// replaces it and leaves operator null.
		int firstOperator = -1;
		IOperatorFactory<T, V> operator = null;
		for (IOperatorFactory<T, V> parser : samePrecedenceOperators) {
			int pos = factory.findLastIndexOf(uri, parser.getOperator());
			// For example, if "-" is found at 1 and "+" at 3 in "a-b+c", the "+" factory is
			// chosen.
			if (pos > firstOperator) {
				firstOperator = pos;
				operator = parser;
			}
		}

		if (operator != null)
			return operator.parse(uri, readOnly, factory, precedence, backplane);

		return null;
	}

	public String getOperator() {
		return samePrecedenceOperators.get(0).getOperator();
	}
}
