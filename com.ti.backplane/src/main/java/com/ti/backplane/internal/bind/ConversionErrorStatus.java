/*
 * Error status for a failed value conversion, carrying the model and target binds involved along
 * with the message.
 */
package com.ti.backplane.internal.bind;

import com.ti.backplane.bind.IBind;

public class ConversionErrorStatus extends ErrorStatus
{
	private IBind model;
	private IBind target;

	public ConversionErrorStatus(IBind model, IBind target, String message)
	{
		super(message);
		this.model = model;
		this.target = target;
	}

	public IBind getModel()
	{
		return model;
	}

	public IBind getTarget()
	{
		return target;
	}

}
