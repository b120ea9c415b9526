/*
 * Declares a single operation, asyncExec, which takes a Runnable action to execute.
 */
package com.ti.backplane.bind;

public interface IRealm {
	public void asyncExec(Runnable action);
}
