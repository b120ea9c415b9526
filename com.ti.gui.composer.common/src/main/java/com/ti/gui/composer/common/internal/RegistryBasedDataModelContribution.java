package com.ti.gui.composer.common.internal;

import com.ti.backplane.bind.IBackplane;
import com.ti.backplane.bind.IBind;
import com.ti.backplane.bind.IBindFactory;
import com.ti.backplane.internal.bind.Backplane;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Custom bind factory that handles initializing and delegating to the actual binding factory that has been registered via the extension registry.
 */
class RegistryBasedDataModelContribution implements IBindFactory {
	
	private IConfigurationElement registryEntry;
	private IBindFactory bindFactory = null;
	private String modelName;
	private IBackplane backplane;
	private final static String DEFAULT_MODEL = "pm"; //$NON-NLS-1$

    /**
     * Constructs the fresh instance based on the extension point registry entry.
     * 
     * @param registryEntry extension point registry entry for the data model.
     */
	public RegistryBasedDataModelContribution(IConfigurationElement registryEntry) {
		this.registryEntry = registryEntry;
	}

	/*
	 * @see com.ti.backplane.bind.IBindFactory#getBinding(java.lang.String)
	 */
	public IBind getBinding(String uri) {
		// The delegate is created lazily on the first lookup, not when the contribution is
		// registered.
		if ((bindFactory == null) && (registryEntry != null)) {
			try {
				bindFactory = (IBindFactory) registryEntry.createExecutableExtension("class"); //$NON-NLS-1$
			} catch (CoreException e) {
				// we can't do anything in this case, it is safe to silently drop the extension from the future processing
			}
			// Cleared after the first attempt, so a failed creation is never retried and
			// getBinding returns null from then on.
			registryEntry = null;
			
			// if bindFactory is initialized and model was already initialized, init the bind factory.
			if ((bindFactory != null) && (backplane != null)) {
				bindFactory.init(backplane, modelName);
			}
		}
		return (bindFactory == null) ? null :  bindFactory.getBinding(uri); 
	}

	/*
	 * @see com.ti.backplane.bind.IBindFactory#dispose()
	 */
	public void dispose() {
		if (bindFactory != null)
			bindFactory.dispose();
		// If called before the first lookup, the registry entry is still held, so a later
		// getBinding creates the delegate again.
		bindFactory = null;
	}

	/*
	 * @see com.ti.backplane.bind.IBindFactory#init(com.ti.backplane.bind.IBackplane, java.lang.String)
	 */
	public void init(IBackplane backplane, String name) {
		modelName = name;
		this.backplane = backplane;
		// Before the delegate exists, only the values are stored; getBinding passes them on once
		// it is created.
		if (bindFactory != null) {
			bindFactory.init(backplane, name);
		}
	}

	/**
	 * Returns the backplane for which this data model contribution was initialized.
	 * @return backplane for which this data model contribution was initialized.
	 */
	public IBackplane getBackplane() {return backplane;}

	/**
	 * Returns the name of the data model contribution.
	 * @return name of the data model contribution.
	 */
	public String getName() {return modelName;}

	/**
	 * Adds one contribution per element that has a name and skips the rest. The default model is
	 * set only if some element is named "pm".
	 */
	static void addDataModelsFromRegistry(Backplane backplane) {
        // Extract the data models from the extension registry
        IConfigurationElement[] datamodels = Platform.getExtensionRegistry().getConfigurationElementsFor("com.ti.backplane.datamodel"); //$NON-NLS-1$
		if (datamodels != null) {
			boolean defaultModelRegistered = false;
			for (IConfigurationElement datamodel : datamodels) {
	        	String name = datamodel.getAttribute("name"); //$NON-NLS-1$
				if (name != null) {
					backplane.addModel(name, new RegistryBasedDataModelContribution(datamodel));
					if (name.equals(DEFAULT_MODEL)) defaultModelRegistered = true;
				}           		
			}
			if (defaultModelRegistered) {
				// make 'pm' the default model
				backplane.setDefaultModel(DEFAULT_MODEL);
			}
		}
	}

}
