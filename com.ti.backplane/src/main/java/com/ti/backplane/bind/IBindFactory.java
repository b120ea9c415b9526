package com.ti.backplane.bind;

/**
 * The backplane calls init once per factory, right after adding it under its model id.
 */
public interface IBindFactory extends IBindProvider {

	/**
	 * For internal use only - Initialize the bind model with configuration
	 * information provided.
	 * 
	 * @param backplane
	 *            the backplane associated with this factory
	 * @param name
	 *            the name of this factory, the model id it is added under
	 */
	public void init(IBackplane backplane, String name);

	/**
	 * Returns the backplane associated with this factory.
	 * 
	 * @return the backplane
	 */
	public IBackplane getBackplane();
	
	/**
	 * Returns the name of this factory.
	 * 
	 * @return the name
	 */
	public String getName();
	
}
