package com.ti.binding.program.internal;

import com.ti.backplane.internal.update.IUpdateListener;

/**
 * Internal interface to DebugServer.
 */
public interface IDebugContext {
  
    /** Write value to the target and get a callback when done. */
    public ICancelable requestSet(String expression, Object data, IRequestCompletedCallback callback);

    /** Read value from the target and get a callback when done. */
    public ICancelable requestGet(String expression, IRequestCompletedCallback clienCallback);

    /** Let DebugServer finish coalescing. */
    void deferredUpdateInc();

    /** No need to wait for coalesced updates anymore. */
    void deferredUpdateDec();

    /** add listener to be notified after coalescing */
    public void addUpdateListener(IUpdateListener listener);
    /**
     * Remove every listener added with addUpdateListener when its owner is disposed, or it keeps
     * being notified after coalescing.
     */
    public void removeUpdateListener(IUpdateListener listener);
}
