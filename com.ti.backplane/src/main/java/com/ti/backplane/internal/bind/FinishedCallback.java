/*
 * Completion callback that ignores the status it receives.
 */
package com.ti.backplane.internal.bind;

import com.ti.backplane.bind.IFinished;
import com.ti.backplane.bind.IStatus;

public class FinishedCallback implements IFinished
{

	public void done(IStatus status)
	{
	}

}
