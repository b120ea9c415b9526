package com.ti.backplane.bind;

import java.util.HashMap;

/**
 * An "abstract" bind provider that handles the book keeping of tracking all the
 * binds that have been provided so the same bind is returned every time
 */
public abstract class AbstractBindProvider  implements IBindProvider  {

	/**
	 * The current mapping of queries to models
	 */
	protected HashMap<String, IBind> fBinds = new HashMap<String, IBind>();

	/**
	 * Used to get a model; creates and caches a new one if none exists yet.
	 * 
	 * @param query
	 *            the query used to identify the model
	 * @return the model associated with the query
	 */
	public IBind getBinding(String query) {
		
		IBind model = fBinds.get(query);

		// A null from createNewBind is not cached, so later calls for the same query retry the
		// creation.
		if (model == null) {
			model = createNewBind(query);
			if (model != null) {
				fBinds.put(query, model);
			}
		}

		return model;
	}

	/**
	 * Creates a new bind that can be used to query specified data
	 * 
	 * @param query
	 *            the query used to identify the model
	 * @return the model associated with the query
	 */
	protected abstract IBind createNewBind(String query);

	/**
	 * Returns an existing bind if one exists and null otherwise; 
	 * Used by the sub classes to cache their binds;
	 * Is not to be used by the "outside world";
	 *  
	 * @param query
	 *            the query used to identify the model
	 *            
	 * @return the bind 
	 */
	public IBind findBinding(String query) {
		// Unlike getBinding, this never creates a bind. It returns null when no bind is cached.
		return fBinds.get(query);		
	}
	
	/**
	 * Saves specified bind mapped to specified query; For internal use only.
	 * @param query
	 *            the query used to identify the model
	 * @param binding
	 *            the bind to be cached
	 */
	public void putBinding(String query, IBind binding) {
		// Overwrites any bind already mapped to the query. A null binding makes getBinding treat
		// the query as uncached.
		fBinds.put(query, binding);
	}
	
	/* Removes all cached binds */
	protected void clearCache() {
		// The cached binds are forgotten but not disposed.
		fBinds.clear();
	}	
	
	
}
