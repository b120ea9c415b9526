package com.ti.backplane.bind;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for the Backplane Bind Model. See {@link IBindFactory}.
 */
public abstract class AbstractBindFactory extends AbstractBindProvider 
							implements IBindFactory, IBindCollection {

	/**
	 * The backplane associated with this factory
	 */
	protected IBackplane fBackplane;

	protected String fName;

	/**
	 * For internal use only. Initialize the Bind Model with the specified
	 * configuration.
	 * 
	 * @param backplane
	 *            the backplane associated with this factory
	 * @param name
	 *            the name of this bind factory
	 */

	public void init(IBackplane backplane, String name) {
		fBackplane = backplane;
		fName = name;
	}

	/**
	 * Gets all of the binds currently maintained by this factory
	 * 
	 * @return the current binds
	 */
	public IBind[] getBindings() {
		// Returns a snapshot. Later additions to or removals from the cache do not change the
		// array.
		return fBinds.values().toArray(new IBind[0]);
	}
	
	public IBackplane getBackplane()
	{
		return fBackplane;
	}
	
	@Override
	public void dispose()
	{
		for (Map.Entry<String, IBind> entry : fBinds.entrySet())
		{
			IBind bind = entry.getValue();
			
			if (bind instanceof IDisposable)
			{
				IDisposable disposable = (IDisposable)bind;
				disposable.dispose();
			}
		}
		// Binds that do not implement IDisposable are simply dropped. The cache is replaced, so a
		// later getBinding creates fresh binds.
		fBinds = new HashMap<String, IBind>();
	}

	public String getName() {
		return fName;
	}

}
