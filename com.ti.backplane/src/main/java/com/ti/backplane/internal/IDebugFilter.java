/*
 * Debug categories; each ordinal indexes BackplanePlugin's per-category trace flags.
 */
package com.ti.backplane.internal;

public enum IDebugFilter {
	UPDATE,
	VALUE_CHANGED,
	LISTENERS_COUNT,
	STATUS_CHANGED,
	TRANSACTIONS
}
