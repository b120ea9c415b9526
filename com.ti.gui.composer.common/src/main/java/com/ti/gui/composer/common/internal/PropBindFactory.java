/*
 * Resolves each URI by putting the fixed prefix in front and asking the provider. Example: prefix
 * "p." with "x" looks up "p.x".
 */
package com.ti.gui.composer.common.internal;

import com.ti.backplane.bind.AbstractBindFactory;
import com.ti.backplane.bind.IBind;
import com.ti.backplane.bind.IBindProvider;

/**
 * Factory that looks up binds from a provider under a fixed prefix.
 * 
 */
public class PropBindFactory extends AbstractBindFactory
{
	String prefix;
	IBindProvider bindProvider;

	PropBindFactory(String prefix, IBindProvider bindProvider)
	{
		this.prefix = prefix;
		this.bindProvider = bindProvider;
	}

	@Override
    public IBind getBinding(String uri)
    {
        return bindProvider.getBinding(prefix + uri);
    }

	/**
	 * Returns null, so this factory creates no binds of its own.
	 */
	protected IBind createNewBind(String uri)
	{
		return null;
	}

}
