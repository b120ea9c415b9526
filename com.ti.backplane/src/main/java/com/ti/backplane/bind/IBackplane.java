package com.ti.backplane.bind;

public interface IBackplane extends IBindProvider {

	/**
	 * Returns the unique URL for this backplane.
	 * @return the url
	 */
	public String getURL();
		
	/**
	 * The realm through which asynchronous work for this backplane is queued.
	 */
	public IRealm getRealm(); 
}
