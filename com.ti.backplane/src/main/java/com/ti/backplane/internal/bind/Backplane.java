/*
 * Resolves a binding name through URIParser first. If that yields nothing, it uses a provider
 * created on the first getBinding call, which parses the name with ModelParser against the
 * registered models and the default model. getBindingProvider returns null until that first call.
 * A result without a name is given the requested name.
 */
package com.ti.backplane.internal.bind;

import com.ti.backplane.bind.IBind;
import com.ti.backplane.bind.IBindProvider;
import com.ti.backplane.internal.expressionParser.IBindingContext;

public class Backplane extends DefaultBackplane implements IBindingContext
{
	IBindProvider modelParser;

	@Override
	public IBind getBinding(String name)
	{
		IBind ret = null;
		if (modelParser == null)
			modelParser = new IBindProvider()
			{
				public IBind getBinding(String name)
				{
					return ModelParser.parse(name, fModels, fModels.get(fDefaultModelId));
				}

				public void dispose()
				{
				}
			};

		ret = URIParser.parse(name, this);
		if (ret == null)
			ret = modelParser.getBinding(name);
		if (ret != null && ret.getName() == null)
			ret.setName(name);
		return ret;
	}

	public IBindProvider getBindingProvider()
	{
		return modelParser;
	}

	public DefaultBackplane getBackplane()
	{
		return this;
	}

	public IFileLocationResolver getFileLocator()
	{
		return this;
	}
}
