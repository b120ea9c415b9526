package com.ti.binding.program.internal.ui.provider;

/**
 * This interface defines the interaction between the program model and external
 * UI code which offers a means to interact with the model.
 */
public interface IProgramModelUIDelegate
{
    /**
     * Returns a DS initializer for the given parent.
     */
    public IDSInitializer getDSInitializer(IDSInitializerParent dsparent);
}
