/*
 * Coordinates reads and writes of one data bind with the debug target, on behalf of an owner that
 * sends the actual requests and reports back through onDone. A small state machine decides whether
 * a new read or write starts now, replaces the running one, or waits. In cancellable mode each
 * update or write cancels what is running and starts at once. Otherwise one request runs at a
 * time, and the follow-up is remembered as REREAD or REWRITE. init must run before any update,
 * since it subscribes to the context, its enabled flag and its refresh id.
 */
package com.ti.binding.program.internal;

import com.ti.backplane.bind.AbstractStatus;
import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.bind.IFinished;
import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.bind.AbstractBindDependent;
import com.ti.backplane.internal.update.UpdateCompletedCounter;

/**
 * Asynchronously reads values from target and returns true if stale (has to be reread).
 */
class DebugTargetCache {

    final IDSDataBind owner;
    final ProgramModelBase fModel;  // TODO: remove me!!
    AbstractBindDependent fParentBinds;
    final boolean verifyNeeded;
    final boolean cancellable;
    DSBaseValueBindAndBindProvider fDebugContextBind;   // DebugContext is empty when disabled

    /** set when status is changed by onUpdate() */
    IStatus parentStatus = null;

    /** status of the last update from debug target */
    IStatus status = null;

    private enum STATE {IDLE, READING, WRITING, REREAD, REWRITE, VERIFYING};
    private STATE state = STATE.IDLE;
    /**
     * Counts writes started but not yet completed in cancellable mode; the cache returns to IDLE
     * only when the count drops to zero.
     */
    private int writeCount = 0;
    /**
     * When set, it is counted down once on the next completed read and then cleared.
     */
    UpdateCompletedCounter updateCompletedCounter;

    DebugTargetCache(ProgramModelBase model, IDSDataBind theOwner, DSBaseValueBindAndBindProvider debugContextBind, boolean aVerifiyNeeded, boolean aCancellable) {
        fModel         = model;
        fDebugContextBind = debugContextBind;
        owner          = theOwner;
        verifyNeeded   = aVerifiyNeeded;
        cancellable    = aCancellable;
    }

    void init() {
        IBindValue enabledBind = (IBindValue) fDebugContextBind.getBinding(ProgramModelBase.DEBUG_CONTEXT_ENABLED);
        IBindValue refreshIdBind = (IBindValue) fDebugContextBind.getBinding(ProgramModelBase.DEBUG_CONTEXT_REFRESH_ID);
        
        fParentBinds = new AbstractBindDependent(new IBindValue[] {fDebugContextBind,enabledBind,refreshIdBind}) {
            @Override
            public void onValueChanged(int index, IFinished callback) {
                onUpdate();
                if(callback!=null) {
                    callback.done(null);
                }
            }
            @Override
            public void onStatusChanged(int index, IStatus status) {
                onUpdate();
            }
        };
    }

    /** Is value from DS read and ready to be used by the Bind or not */
    public boolean isStale() {
        // Writes and verification reads do not make the value stale.
        return state==STATE.READING || state==STATE.REREAD;
    }

    /** Call this before you request write */
    public void onSetValue() {
        if(cancellable) {
            owner.cancel();
            // Any running request is cancelled and the write always starts, even over another
            // write.
            state = STATE.WRITING;
            writeCount++;
            if(ProgramModelPlugin.DEBUG) {
                ProgramModelPlugin.debug("DebugTargetCache.onSetValue() writeCount = "+writeCount, IDebugFilter.DS_WRITE);
            }
            owner.writeValue();        
        } else {
            if(state==STATE.IDLE) {
                state = STATE.WRITING;
                owner.writeValue();        
            } else {
                // Only one request runs at a time, so the write is queued and replaces any pending
                // reread.
                state = STATE.REWRITE;
            }
        }
    }
        
    private void updateParentStatus()
    {
        parentStatus = null;

        // No context means the target is not initialized. A context whose enabled flag is not
        // Boolean true is reported as disabled.
        IDebugContext idmContext = getDebugContext();
        if ( idmContext == null )
        {
            parentStatus = AbstractStatus.createErrorStatus("The target has not been initialized.");
        }
        else
        {
            Object dcEnabled = getEnabledBind().getValue();
            if ( dcEnabled == null || !(dcEnabled instanceof Boolean)
                  || !(Boolean)dcEnabled)
            {
                parentStatus = AbstractStatus.createErrorStatus("Debug Context is not enabeled.");
            }
        }
    }

    private void onUpdate() {
        updateParentStatus();

        if(cancellable) {
            // Updates that arrive during a write are dropped, and no read is started for them.
            if(state!=STATE.WRITING) {
                if(ProgramModelPlugin.DEBUG) {
                    if(state==STATE.READING) {
                        ProgramModelPlugin.debug("DS read request cancelled.", IDebugFilter.DS_CANCELLED_READS);
                    }
                }
                owner.cancel();
                state = STATE.READING;
                owner.readValue();
            }
        } else {
            if(state==STATE.IDLE) {
                state = STATE.READING;
                owner.readValue();
            } else {
                // A pending rewrite takes precedence over a reread.
                if(state!=STATE.REWRITE) {
                    state = STATE.REREAD;
                }
            }
        }
    }

    /** Initiate a new refresh regardless to any changes of connection. */
    public void forceUpdate() {
        onUpdate();
    }
    
    protected boolean equalStatus(IStatus s1, IStatus s2) {
        // Null-safe equality: two nulls are equal.
        return s1==null ? s2==null : s1.equals(s2);
    }

    /** Called back on Callable completed */
    public void onDone(Object result, IStatus status, boolean write) {
        if(write==false) {
            // A read that completes while a write runs is discarded and leaves the state
            // unchanged.
            if(state==STATE.WRITING) {
                if(ProgramModelPlugin.DEBUG) {
                    ProgramModelPlugin.debug("DebugTargetCache.onDone(read) - ignoring the value of a read request in the midile of write request.", IDebugFilter.DS_WRITE);
                }
                return;            
            }
        }
        
        switch(state) {
            case IDLE:
            case READING:
            case VERIFYING:
                state = STATE.IDLE;
                this.status = status;
                // Only these states publish a read result, so a verification read reports what the
                // target holds after the write.
                owner.assingAfterReadCompleted(result);
                if(updateCompletedCounter!=null) {
                    updateCompletedCounter.dec();
                    updateCompletedCounter = null;
                }
                break;
            case WRITING:
                if(verifyNeeded==false) {
                    // Example in cancellable mode without verification: two overlapping writes
                    // give writeCount 2. The first completion leaves the state WRITING at 1, and
                    // the second returns it to IDLE.
                    if(writeCount>0) {
                        writeCount--;
                    }
                    if(ProgramModelPlugin.DEBUG) {
                        ProgramModelPlugin.debug("DebugTargetCache.onDone(write) writeCount = "+writeCount, IDebugFilter.DS_WRITE);
                    }
                    if(writeCount==0) {
                        state = STATE.IDLE;
                    }
                } else {
                    state = STATE.VERIFYING;
                    owner.readValue();
                }
                break;
            case REREAD:
                // The finished request's result is dropped, and the queued request starts in its
                // place.
                state = STATE.READING;
                owner.readValue();
                break;
            case REWRITE:
                state = STATE.WRITING;
                owner.writeValue();                
                break;
        }
    }

    public IStatus getStatus() {
        // The context and enabled checks override the last read status, so a disabled context
        // reports its error even after a successful read.
        if(parentStatus!=null) {
            return parentStatus;
        } else {
            return status;
        }
    }

    protected IDebugContext getDebugContext() {
        return (IDebugContext) fDebugContextBind.getValue();
    }

    protected String getExpression() {
        return owner.getExpression();
    }

    IBindValue getEnabledBind() {
        // Index 1 is the enabled bind, in the order set by init.
        return fParentBinds.fBinds[1];
    }
}
