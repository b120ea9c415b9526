package com.ti.backplane.bind;

/**
 * An action bind. run reports its status and its result through one completion call.
 */
public interface IBindAction extends IBindValue {

	
	/**
	 * Gets the current value of the bind
	 * @return the current value
	 */
	public Object getValue();

	/**
	 * Runs the bind with the specified arguments
	 * @param arguments
	 * @param completion called with the status and result when done
	 */
	public void run(Object arguments, IFinishedWithResult completion);

}
