package com.ti.ccstudio.binding.program.ui;

import com.ti.ccstudio.core.BaseCCSPlugin;

import org.osgi.framework.BundleContext;

/**
 * Plugin activator that keeps its own shared instance, set in singletonInit and cleared in
 * singletonDispose.
 */
public class Activator extends BaseCCSPlugin {

    public static final String PLUGIN_ID = "com.ti.ccstudio.binding.program.ui"; //$NON-NLS-1$

    // The shared instance
    private static Activator plugin;

    /**
     * The constructor
     */
    public Activator()
    {
    }

    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static Activator getDefault()
    {
        return plugin;
    }

    @Override
    protected void singletonInit()
    {
        plugin = this;
    }

    @Override
    protected void singletonDispose()
    {
        plugin = null;
    }

    /**
     * Gets the bundle context of this Activator.
     *
     * @return The bundle context of this Activator.
     */
    public static BundleContext getBundleContext()
    {
        Activator instance = getDefault();
        // getDefault is null outside the init/dispose window, so callers get null rather than a
        // context.
        if (instance == null)
        {
            return null;
        }

        return instance.getBundle().getBundleContext();
    }
}
