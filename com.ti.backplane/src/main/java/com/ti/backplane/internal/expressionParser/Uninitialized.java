package com.ti.backplane.internal.expressionParser;

/**
 * A shared marker object, distinct from null, that prints as "uninitialized".
 */
class Uninitialized {
	static Uninitialized value = new Uninitialized();

	public String toString() {
		return "uninitialized";
	}
}
