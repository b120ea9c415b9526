package com.ti.backplane.internal.bind;

import com.ti.backplane.bind.IBindValue;

/**
 * Bindings are tied to the target-model pair, so unbinding needs the same two values that were
 * passed to bind.
 */
public interface IBinder 
{
    /**
     * Establishes a binding between a target and model
     * @param target
     * @param model
     * @param modelToTarget
     * @param enabled
     */
    void bind(IBindValue target, IBindValue model, boolean modelToTarget, boolean enabled);
    
    /**
     * Removes a binding between a target and model (but 
     * only if the original binding between this particular 
     * target-model pair exists).
     * @param target
     * @param model
     */
    void unbind(IBindValue target, IBindValue model);
    
    /**
     * Break all registered bindings 
     */
    void unbindAll();
        
}
