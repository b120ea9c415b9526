package com.ti.binding.program.internal;

/**
 * Something that can be canceled before it finished.
 */
public interface ICancelable {
    
    /** return true if successfully cancelled */
    public boolean cancel();
}
