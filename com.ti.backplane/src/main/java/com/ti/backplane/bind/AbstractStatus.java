/*
 * Supplies default status behaviour: the type is ERROR and the id is empty unless a subclass
 * overrides them. Static factories build error or warning statuses, with or without an id.
 */
package com.ti.backplane.bind;

import com.ti.backplane.internal.bind.ErrorStatus;
import com.ti.backplane.internal.bind.WarningStatus;

/**
 * Represents error status of a binding
 *
 */
public abstract class AbstractStatus implements IStatus {

	@Override
	public StatusType getType()
	{
		return StatusType.ERROR;
	}

	@Override
	public String getId()
	{
		return "";
	}


    /**
     * Callers get an IStatus without naming the concrete error or warning classes.
     */
    public static IStatus createErrorStatus(String message)
    {
		return new ErrorStatus(message);    	
    }
    
    public static IStatus createErrorStatus(String message, String id)
    {
		return new ErrorStatus(message, id);    	
    }
    
    public static IStatus createWarningStatus(String message)
    {
		return new WarningStatus(message);    	
    }
    
    public static IStatus createWarningStatus(String message, String id)
    {
		return new WarningStatus(message, id);    	
    }    

}
