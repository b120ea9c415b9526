package com.ti.backplane.bind;

/**
 * Adapter to implement various listener interfaces with an empty implementation.
 *
 */
public class BindListenerAdapter 
	implements IBindListener, IChangedListener, IStaleListener 
{

	@Override
	public void onStatusChanged(IStatus status)
	{}

	@Override
	public void onValueChanged(IFinished completion) 
	{
		// Completes at once with a null status. A null completion is tolerated.
		if (completion != null) completion.done(null);
	}

	@Override
	public void onStaleChanged()
	{}

}
