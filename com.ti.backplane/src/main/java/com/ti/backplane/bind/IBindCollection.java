package com.ti.backplane.bind;

/**
 * AbstractBindFactory returns a snapshot array of its cached binds.
 */
public interface IBindCollection
{
	/**
	 * Returns specified sub-binds
	 * @return the binds
	 */
	public IBind[] getBindings();
}
