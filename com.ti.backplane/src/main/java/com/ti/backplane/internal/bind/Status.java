/*
 * Holds a status type, message and id; equals and hashCode both use all three fields, so statuses
 * with the same values match in hash-based collections.
 */
package com.ti.backplane.internal.bind;

import com.ti.backplane.bind.IStatus;

public class Status implements IStatus {

	String message;
	StatusType theType;
	String id;
	/**
	 * The two-argument form stores an empty id, which equals and hashCode then compare and hash
	 * like any other id.
	 */
	protected Status(StatusType theType, String message) {
		this.message = message;
		this.theType = theType;
		this.id = "";
	}
	protected Status(StatusType theType, String message, String id) {
		this.message = message;
		this.theType = theType;
		this.id = id;
	}
	public String getMessage() {
		return message;
	}

	public StatusType getType() {
		return theType;
	}
	public String getId(){
		return this.id;
	}
	@Override
	public String toString() {
		return "Status type=" + theType + " message=" + message + "id=" + id;
	}
	@Override
	public boolean equals (Object o) {
		if (!(o instanceof Status)) return false;
		if (this.theType.equals(((Status)o).theType) && this.message.equals(((Status)o).message) && this.id.equals(((Status)o).id)) return true;
		return false;
	}
	@Override
	public int hashCode () {
		return theType.hashCode() ^ message.hashCode() ^ id.hashCode();
	}
}
