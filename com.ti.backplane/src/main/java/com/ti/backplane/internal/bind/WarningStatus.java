/*
 * Status whose type is always WARNING; the one-argument constructor leaves the id empty.
 */
package com.ti.backplane.internal.bind;

public class WarningStatus extends Status {

	public WarningStatus(String s) {
		super(StatusType.WARNING, s);
	}
	public WarningStatus(String s, String id) {
		super(StatusType.WARNING, s, id);
	}
}
