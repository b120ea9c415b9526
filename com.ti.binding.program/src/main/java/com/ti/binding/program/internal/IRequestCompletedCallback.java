package com.ti.binding.program.internal;

import com.ti.backplane.bind.IStatus;

/** 
 * When using backplane from asynchronous threads you must send data via 
 * callback from a synchronized area only. That is because different threads 
 * trying to write to the same Bind will put backplane into illegal state.
 * If you need to refresh host side field use DebugService callback.
 */
public interface IRequestCompletedCallback
{
    /** 
     * Called from a synchronized area.
     * 
     * @param result is wrapped native type or Backplane data
     * @param status indicates error and or get more details of what went wrong.
     */
    public void done ( Object result, IStatus status );
}
