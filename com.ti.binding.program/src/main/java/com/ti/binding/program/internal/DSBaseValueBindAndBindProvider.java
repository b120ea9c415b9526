/*
 * Combines a value bind with a provider of child binds keyed by URI. Subclasses build each child
 * through createNewBind the first time its URI is requested, and fBinds caches it. Later requests
 * for the same URI return the cached child. dispose releases every cached child that is
 * disposable, then empties the map.
 */
package com.ti.binding.program.internal;

import com.ti.backplane.bind.IBind;
import com.ti.backplane.bind.IBindProvider;
import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.bind.IDisposable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class DSBaseValueBindAndBindProvider
	extends DSBaseValueBind
	implements IBindProvider
{
	protected HashMap<String, IBind> fBinds = new HashMap<String, IBind>();

	public DSBaseValueBindAndBindProvider(ProgramModelBase model, Object initialValue, Class<?> defaultType)
	{
		super(model, initialValue, defaultType );
	}

	/**
	 * Allow this constructor for use by DSDataBind
	 */
	DSBaseValueBindAndBindProvider(ProgramModelBase model)
	{
		super(model);
	}

	
	/**
	 * Get an IBind object for the given URI, creating and caching it on first request.
	 */
	public IBind getBinding(String uri) {
		IBind bind = fBinds.get(uri);
		// A null result from createNewBind is not cached, so the next request for that URI calls
		// createNewBind again.
		if (bind == null) {
			bind = createNewBind(uri);
			if (ProgramModelPlugin.DEBUG)
				ProgramModelPlugin.debug(getTraceName() + ".createNewBind(" + uri + ")=" + bind,
					IDebugFilter.LIFECYCLE);
			if (bind != null) {
				fBinds.put(uri, bind);
			}
		}
		
		if (ProgramModelPlugin.DEBUG)
			ProgramModelPlugin.debug(getTraceName() + ".getBinding(" + uri + ")=" + bind,
				IDebugFilter.LIFECYCLE);

		return bind;
	}
	
	abstract protected IBind createNewBind(String uri);

	public void dispose()
	{
		if (ProgramModelPlugin.DEBUG)
			ProgramModelPlugin.debug(getTraceName() + ".dispose()",
				IDebugFilter.LIFECYCLE);
		
		Iterator<Map.Entry<String, IBind>> iter = fBinds.entrySet().iterator();
		while(iter.hasNext()) {
			IBind bind = iter.next().getValue();
			if( bind instanceof IDisposable ) {
				((IDisposable)bind).dispose();
			}
		}
		// Because the map is cleared after disposal, a later getBinding builds fresh children
		// instead of returning disposed ones.
		fBinds.clear();
	}

	protected IBindValue getInternalBindFromMap(String variable) {
		Object bind = fBinds.get(variable);
		// Returns null both when no child exists and when the cached child is not a value bind.
		if( bind instanceof IBindValue  ) {
			return (IBindValue)bind;
		}
		return null;
	}
}
