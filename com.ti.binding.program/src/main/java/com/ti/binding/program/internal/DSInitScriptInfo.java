package com.ti.binding.program.internal;

import java.io.File;

import org.eclipse.core.runtime.Path;

// init script info that extends the ds script info with the application name
public class DSInitScriptInfo extends DSScriptInfo
{
    private String appName; // set in the name of the application/program
    
    // ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    public DSInitScriptInfo( String appName,
                             String path )
    {
        // Text stays null, so getText() on an init script returns null; only the path identifies
        // the script.
        super( null, path ); // no text and path is set
        this.appName = appName;
        // we need to add one more variable
        String thisFolder = new File( path ).getParent();
        // Example: "/a/b/init.js" gives "/a/b". File.getParent() returns null for a bare file
        // name, and that null is stored.
        vars.put( "thisFolder", thisFolder ); //$NON-NLS-1$
    }
    
    // ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    public String getEndScriptPath()
    {
        // appEndScript.js is located in the same directory as the init script
        return new Path( path ).removeLastSegments( 1 )
                               .append( "appEndScript.js" ) //$NON-NLS-1$
                               .toOSString();
    }
    
    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    public String getAppName()
    {
        return appName;
    }
    
    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    public DSInitScriptInfo createEndScript()
    {
        // The end script shares this folder, so its thisFolder matches; calling this on an end
        // script yields the same path again.
        return new DSInitScriptInfo( getAppName(), getEndScriptPath() );
    }
}
