package com.ti.backplane.bind;

/**
 * Interface to retrieve various forms of {@link IBind} statuses.
 *
 */
public interface IStatus {


    /**
     * There are only two severities. AbstractStatus.getType returns ERROR unless a subclass
     * overrides it.
     */
    public static enum  StatusType {
        ERROR,
        WARNING
    }


    /**
     * @return the status type of this event.
     */
    StatusType getType();

    /**
	 * Returns the status message of this bind
	 * @return status message
     */
    String getMessage();

    /**
     * Get a unique identifier for this bind
     * @return the id; empty string if no ID exists
     */
     String getId();

}
