package com.ti.binding.program.internal.ds;

/**
 * Script writing interface.
 */
public interface IScriptWriter
{
    /**
     * Write given text as an executable script
     * @param script The executable script text
     */
    public void write(String script);
}
