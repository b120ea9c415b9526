/*
 * Status fixed to the ERROR type, passing a message and an optional URI on to Status.
 */
package com.ti.backplane.internal.bind;

import com.ti.backplane.bind.IStatus;

public class ErrorStatus extends Status 
{
    public ErrorStatus(String message)
    {
        super(IStatus.StatusType.ERROR, message);
    }
    
    public ErrorStatus(String message, String uri)
    {
        super(IStatus.StatusType.ERROR, message, uri);
    }

}
