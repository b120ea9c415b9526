/*
 * Lets a bound widget turn value updates on or off.
 */
package com.ti.backplane.internal.bind;

public interface IBindWidget {
	void setUpdateEnabled(boolean val);
	boolean getUpdateEnabled();
}
