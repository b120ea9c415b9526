package com.ti.binding.program.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds a script's text or path plus the named variables passed to it.
 */
public class DSScriptInfo
{
    HashMap<String, String> vars = new HashMap<String, String>(); // var name should be unique - e.g no two variable
                                                                  // with the same name, optional variable values
    String path; // required in case of init
    String text; // this field should be set only for execute script
    
    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    public DSScriptInfo( String text,
                         String path )
    {
        this.text = text;
        this.path = path;
    }
    
    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    public Map<String, String> getVars()
    {
        // Returns the live map, so changes made by callers alter this script's variables.
        return vars;
    }
    
    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    public void put( String name,
                     String value )
    {
        // An existing name is overwritten, keeping only the last value.
        vars.put( name,
                  value );
    }
    
    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    public String getPath()
    {
        return path;
    }
    
    // ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    public String getText()
    {
        return text;
    }
}
