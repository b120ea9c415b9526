package com.ti.backplane.bind;

/**
 * Repeated queries return the same instance. A null return is allowed and is not cached by
 * AbstractBindProvider.
 */
public interface IBindProvider extends IDisposable
{
	/**
	 * Get a bind from the model managed by this factory using a query string to
	 * identify the specific model. If one is requested for the same query the
	 * same model instance is returned.
	 * 
	 * @param query
	 *            identifies the property of the device to get a bind for
	 * @return the model associated with this query (can return null)
	 */
	public IBind getBinding(String query);
	
	/**
	 * Clean-up cache or others
	 */
	public void dispose();	
}
