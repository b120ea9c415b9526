package com.ti.backplane.bind;

/**
 * Adapter to implement {@link IChangedListener} with an empty implementation.
 *
 */
public class ChangeListenerAdapter 
	implements IChangedListener 
{

	@Override
	public void onValueChanged(IFinished completion) 
	{
		// Completes at once with a null status, and skips a null completion.
		if (completion != null) completion.done(null);
	}


}
