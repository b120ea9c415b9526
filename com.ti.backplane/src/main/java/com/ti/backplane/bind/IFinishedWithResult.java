/*
 * Completion callback that receives both a status and the operation's result.
 */
package com.ti.backplane.bind;

public interface IFinishedWithResult {

	
	public void done(IStatus status, Object result);
}
