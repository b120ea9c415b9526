/*
 * Registry of named model factories that turns binding URIs into binds. addModel stores each
 * factory once, initializes it with this backplane, and makes the first factory added the default.
 * createNewBind splits a URI into protocol, model id and path, asks that model's factory for the
 * path, and names the result with the full URI. File location and file operations go to providers
 * set from outside; with none set, these calls return null or false. The realm is the shared
 * DefaultRealm, fetched on first use.
 */
package com.ti.backplane.internal.bind;

import com.ti.backplane.bind.AbstractBindProvider;
import com.ti.backplane.bind.IBackplane;
import com.ti.backplane.bind.IBind;
import com.ti.backplane.bind.IBindCollection;
import com.ti.backplane.bind.IBindFactory;
import com.ti.backplane.bind.IRealm;
import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.ErrorReporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DefaultBackplane extends AbstractBindProvider implements IBackplane, IBindCollection, IFileLocationResolver, IBackplaneFileOperations
{
	HashMap<String, IBindFactory> fModels = new HashMap<String, IBindFactory>();

	String fDefaultModelId = null;
	private IRealm fRealm;
	private IFileLocationResolver fileLocationResolver;
	private String url;
	private IBackplaneFileOperations fFileOperationsProvider;

	static final String[] PROTOCOLS = new String[] { "value" };

	public void addModel(String modelId, IBindFactory factory)
	{
		if (modelId == null)
		{
			ErrorReporter.report("DefaultBackplane.addModel() modelId == null");
			return;
		}

		if (factory == null)
		{
			ErrorReporter.report("DefaultBackplane.addModel() factory == null");
			return;
		}

		if (fModels.get(modelId) != null)
		{
			ErrorReporter.report("DefaultBackplane.addModel() model " + modelId + " aready registered.");
			return;
		}

		fModels.put(modelId, factory);
		// init runs only after the factory is stored, and only for a new id, since a duplicate id
		// returns earlier without re-initializing.
		factory.init(this, modelId);
		// Only the first registered model becomes the default on its own; a later default must
		// come from setDefaultModel.
		if (fModels.size() == 1)
		{
			fDefaultModelId = modelId;
		}
	}

	private IBind createNewBind0(String uri)
	{
		String[] tokens = parseURI(uri);

		// Only the value protocol is accepted. A URI without a value: prefix leaves tokens[0] null
		// and is reported as "Unsupported protocol:null".
		if ("value".equals(tokens[0]))
		{
			// Null here means no registered model id prefixed the path and no default model is
			// set.
			if (tokens[1] == null)
			{
				ErrorReporter.report("Default model is not set.");
				return null;
			}
			IBindFactory model = fModels.get(tokens[1]);
			return model.getBinding(tokens[2]);
		}
		else
		{
			ErrorReporter.report("Unsupported protocol:" + tokens[0]);
			return null;
		}
	}

	@Override
	protected IBind createNewBind(String name)
	{
		IBind bind = createNewBind0(name);
		if (bind != null)
			bind.setName(name);
		return bind;
	}

	public IBind[] getBindings()
	{
		ArrayList<IBind> all = new ArrayList<IBind>();

		for (Map.Entry<String, IBindFactory> i : fModels.entrySet())
		{
			IBindFactory f = i.getValue();
			if (f instanceof IBindCollection)
			{
				IBindCollection fi = (IBindCollection) f;
				all.addAll(Arrays.asList(fi.getBindings()));
			}
		}
		return all.toArray(new IBind[0]);
	}

	public void dispose()
	{
		for (IBindFactory m : fModels.values())
		{
			m.dispose();
		}

		fModels = new HashMap<String, IBindFactory>();
		fDefaultModelId = null;
	}

	public void setDefaultModel(String modelId)
	{
		fDefaultModelId = modelId;
		// The cache is cleared because names without a model prefix resolve through the default
		// model, so earlier results may point at the old one.
		clearCache();
	}

	public String getDefaultModel()
	{
		return fDefaultModelId;
	}

	/**
	 * Returns {protocol, model id, path}. With model m1 registered, value:m1.a.b gives {value, m1,
	 * a.b}, while value:a.b gives {value, default id, a.b}.
	 */
	private String[] parseURI(String uri)
	{
		String[] ret = new String[3];

		// looking for protocol;
		for (int i = 0; i < PROTOCOLS.length; i++)
		{
			String protocol = PROTOCOLS[i] + ':';
			if (uri.startsWith(protocol))
			{
				ret[0] = PROTOCOLS[i];
				uri = uri.replaceFirst(protocol, "");
				break;
			}
		}

		// looking for model id
		for (String modelId : fModels.keySet())
		{
			String model = modelId + '.';

			if (uri.startsWith(model))
			{
				ret[1] = modelId;
				uri = uri.replaceFirst(model, "");
				break;
			}
		}
		if (ret[1] == null)
		{
			ret[1] = getDefaultModel();
		}
		// the rest is path
		ret[2] = uri;

		return ret;
	}

	@Override
	public synchronized IRealm getRealm()
	{
		// Synchronized so concurrent first calls set the field once to the shared DefaultRealm
		// instance.
		if (fRealm == null)
			fRealm = DefaultRealm.getInstance();

		return fRealm;
	}

	public void setFileLocationResolver(IFileLocationResolver resolver)
	{
		fileLocationResolver = resolver;
	}
	
	public void setFileOperationsProvider(IBackplaneFileOperations provider)
	{
		fFileOperationsProvider = provider;
	}

	public String resolveAppPath(String appPath)
	{
		if (fileLocationResolver == null)
			return null;
		return fileLocationResolver.resolveAppPath(appPath);
	}

	public String getURL()
	{
		return url;
	}

	public void setURL(String url)
	{
		this.url = url;
	}

	public String getLocalPath(String serverPath, int storageType)
	{
		if (fFileOperationsProvider == null)
			return null;
		return fFileOperationsProvider.getLocalPath(serverPath, storageType);
	}

	public String createNewFile(String localFile, int storageType, IStatus[] status)
	{
		if (fFileOperationsProvider == null)
			return null;
		return fFileOperationsProvider.createNewFile(localFile, storageType, status);
	}

	public boolean isLocalOperationAllowed()
	{
		if (fFileOperationsProvider == null)
			return false;
		return fFileOperationsProvider.isLocalOperationAllowed();
	}

	public boolean ensureQuota(int storageType, long bytesRequested)
	{
		if (fFileOperationsProvider == null)
			return false;
		return fFileOperationsProvider.ensureQuota(storageType, bytesRequested);
	}

}
