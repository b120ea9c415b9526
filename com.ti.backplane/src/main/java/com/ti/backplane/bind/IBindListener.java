package com.ti.backplane.bind;

/**
 * An interface implemented by bind clients who want to be notified of unsolicited changes to data published by an
 * IBind object.
 */
public interface IBindListener {
    /**
     * If/When the status of a bind may have changed; callback method called on the callers
     * UI thread.  Consumers can call getStatus() for the new status of the bind.
     *
     * @param newStatus the new status of the bind
     */
    public void onStatusChanged(IStatus newStatus);
}
