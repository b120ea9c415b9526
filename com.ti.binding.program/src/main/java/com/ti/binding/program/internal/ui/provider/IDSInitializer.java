package com.ti.binding.program.internal.ui.provider;

import com.ti.backplane.bind.IStatus;
import com.ti.binding.program.internal.DSInitScriptInfo;

/**
 * This interface defines calls that can be made for interaction with DSInitializer
 */
public interface IDSInitializer
{
    /**
     * Restarts using the settings specified in the DSInitScriptInfo parameter.
     */
    public IStatus restart(DSInitScriptInfo dsinfo);
}
