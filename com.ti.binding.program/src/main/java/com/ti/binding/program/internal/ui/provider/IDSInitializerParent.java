package com.ti.binding.program.internal.ui.provider;

/**
 * This interface can be called by DSInitializer for interaction with the parent
 */
public interface IDSInitializerParent
{
    /**
     * Reports an error message to the parent.
     * @param msg The error message
     */
    public void reportError(String msg);
}
