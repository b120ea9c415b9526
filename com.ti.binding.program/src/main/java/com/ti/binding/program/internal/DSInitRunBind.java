package com.ti.binding.program.internal;

import com.ti.backplane.bind.AbstractBindAction;
import com.ti.backplane.bind.AbstractStatus;
import com.ti.backplane.bind.IBind;
import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.bind.IFinishedWithResult;
import com.ti.backplane.bind.IStatus;
import com.ti.binding.program.internal.ds.DSInitializer;
import com.ti.binding.program.internal.ds.IDSErrorReporter;
import com.ti.ccstudio.scripting.environment.ScriptingEnvironment;
import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.debug.engine.scripting.DebugServer;
import com.ti.debug.engine.scripting.TargetConfigurationEditor;
import com.ti.debug.engine.scripting.TargetConfigurationGenerator;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;

/**
 * Action bind that restarts the program model. It resolves the web app folder, init script, config
 * file and program file. The restart itself runs on a separate thread.
 */
public class DSInitRunBind extends AbstractBindAction
{
    // variables
    private final static String WEB_APP_INITSCRIPT = "gc.appInitScript"; //$NON-NLS-1$
    
    /**
     * The system properties named by these keys override the default file names. Relative values
     * are resolved against the web app folder.
     */
    private final static String WEB_APP_CONFIG = "gc.appConfigFile"; //$NON-NLS-1$
    
    private final static String WEB_APP_PROGRAM = "gc.appProgramFile"; //$NON-NLS-1$
    
    private final static String DEFAULT_SCRIPT_NAME = "appInitScript.js"; //$NON-NLS-1$
    
    private final static String DEFAULT_CONFIG_NAME = "appConfig.ccxml"; //$NON-NLS-1$
    
    private final static String DEFAULT_PROGRAM_NAME = "appProgram.out"; //$NON-NLS-1$
    
    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    /**
     * Creates the init action bind for the given model
     */
    DSInitRunBind(ProgramModelBase model)
    {
        super(model);
    }
    
    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    /**
     * Returns the model
     */
    @Override
    public ProgramModelBase getModel()
    {
        return (ProgramModelBase)super.getModel();
    }
    
    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    /**
     * Returns the variable related to the Application location
     * path is returned
     * returns null on an error
     */
    private String getWebAppLocation( Object parameters,
                                      IStatus[] status )
    {
        String appFilePath = null;
        // the appLocation should be passed as a parameter
        String appPath = (String)getParameter( parameters,
                                               ProgramModelBase.DS_INTI_PARAM_APPPATH,
                                               String.class,
                                               status );
        if( appPath != null )
        {
            appFilePath = getModel().getBackplane().resolveAppPath( appPath );
            
            if( appFilePath == null )
            {
                // can't be resolved
                status[0] = AbstractStatus.createErrorStatus(
                                                              "The value '" + //$NON-NLS-1$
                                                                      appPath
                                                                      + "' of the parameter 'appPath' is the action bind 'value:pm.$init' cannot be resolved." ); //$NON-NLS-1$
            }
        }
        else
        {
            // we need to try to resolve it by the default path
            status[0] = null;
            // Any status left by the appPath lookup is cleared first. Without appPath, the part of
            // the backplane URL from the first "/gc" on, such as "/gc/apps/demo", is resolved
            // instead.
            String uri = getModel().getBackplane().getURL();
            int gcIndex = uri.indexOf( "/gc" ); //$NON-NLS-1$
            if( gcIndex != -1 )
            {
                String appOnlyURI = uri.substring( gcIndex );
                appFilePath = getModel().getBackplane().resolveAppPath( appOnlyURI );
            }
            if( appFilePath == null )
            {
                //appPath wasn't specified and can't be resolved.
                status[0] = AbstractStatus.createErrorStatus( "The parameter 'appPath' is not specified in the action bind 'value:pm.$init'." ); //$NON-NLS-1$
            }
        }
        return appFilePath;
    }
    
    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    /**
     * Returns the init script path
     */
    private String getScriptPath( String webAppLocation,
                                  Object parameters,
                                  IStatus[] status )
    {
        // we have the location of the web app root
        // we try to read one specified in the parameters
        // but if not specified we look for default init script by
        // expanding the web application folder and adding the default
        // file name - appInitScript.js
        String script = (String)getParameter( parameters,
                                              ProgramModelBase.DS_INIT_PARAM_SCRIPT,
                                              String.class,
                                              status );
        if( script != null )
        { // we need to resolve the path with the app location folder
            // A script parameter is taken relative to the web app folder.
            script = new Path( webAppLocation ).append( script )
                                               .toOSString();
        }
        else
        {
            // Otherwise the gc.appInitScript property is used, falling back to appInitScript.js in
            // the folder.
            script = getEnvironmentVariableValue( webAppLocation,
                                                  WEB_APP_INITSCRIPT,
                                                  DEFAULT_SCRIPT_NAME );
        }
        
        // check that the script file exists, read access would be verified
        // when read
        confirmValidFile( script,
                          status,
                          ProgramModelBase.DS_INIT_PARAM_SCRIPT );
        
        return script;
    }
    
    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    /**
     * Returns the environment variable value if defined or the default value
     */
    private String getEnvironmentVariableValue( String webAppLocation,
                                                String variableName,
                                                String defaultValue )
    {
        // Example: folder "/apps/demo" with property "init/run.js" gives "/apps/demo/init/run.js".
        // An absolute property value is used as it is.
        String value = null;
        final String property = System.getProperty( variableName );
        if( property != null )
        {
            // it can be absolute or relative
            Path path = new Path( property );
            if( path.isAbsolute() )
            {
                value = path.toOSString();
            }
            else
            {
                value = new Path( webAppLocation ).append( path )
                                                  .toOSString();
            }
        }
        else
        {
            // use the default value, document root
            value = new Path( webAppLocation ).append( defaultValue )
                                              .toOSString();
        }
        return value;
    }
    
    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    /**
     * Returns the path of an optional application file, or null if the
     * file does not exist
     */
    private String getOptionalVar( String webAppLocation,
                                   String variableName,
                                   String defaultValue )
    {// we have the location of the web app root
     // we read the variable from the system properties or use the default
        IStatus status[] = new IStatus[1];
        // Validation writes into a local status, so a missing optional file yields null instead of
        // failing the restart.
        String value = getEnvironmentVariableValue( webAppLocation,
                                                    variableName,
                                                    defaultValue );
        
        // check that the file exists, read access would be verified
        // when read
        confirmValidFile( value,
                          status,
                          "" );
        
        if( status[0] != null ) // error
        {
            value = null; // optional so just return null if not exists
        }
        return value;
    }
    
    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    /**
     * Returns the variable related to the Application configuration file /
     * path is returned
     */
    private String getAppConfigFile( String webAppLocation )
    {
        return getOptionalVar( webAppLocation,
                               WEB_APP_CONFIG,
                               DEFAULT_CONFIG_NAME );
    }
    
    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    /**
     * Returns the application program file
     */
    private String getAppProgramFile( String webAppLocation )
    {
        return getOptionalVar( webAppLocation,
                               WEB_APP_PROGRAM,
                               DEFAULT_PROGRAM_NAME );
    }
    
    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    @Override
    public void run( Object parameters,
                     final IFinishedWithResult callback )
    {
        // Single-slot out-parameter. Helpers write an error into status[0], and the checks after
        // each step stop further work.
        IStatus status[] = new IStatus[1];
        String webAppLocation = null;
        String configFile = null;
        String script = null;
        getModel().logMessage( "Restarting Program Model...\n" ); //$NON-NLS-1$
        // isRestarting is preventing parallel calls to restart
        if( DSInitializer.getInstance().isRestarting() )
        {// restarting is currently in progress
            // A concurrent restart is reported synchronously on the caller's thread.
            IStatus restartInProgress = AbstractStatus.createErrorStatus( "Program is currently restarting..." ); //$NON-NLS-1$
            if( callback != null )
                callback.done( restartInProgress,
                               null );
            return;
        }
        if( status[0] == null )
        {
            // first lets obtain the web application location where
            // the init script, app config and program files can be found
            webAppLocation = getWebAppLocation( parameters,
                                                status );
            if( status[0] == null )
            {
                // this will check the web app location that the script exist,
                // read access would be verified when read
                script = getScriptPath( webAppLocation,
                                        parameters,
                                        status );
                
                // this will check the web app location that the config file
                // exists,
                // read access would be verified when read
                configFile = getAppConfigFile( webAppLocation );
                // Connection and device are consulted only when no config file was found and no
                // error occurred so far.
                if( ( status[0] == null ) && ( configFile == null ) )
                {// only after we failed to locate the file using the web app
                 // location we try to get one of the connection and device
                 // properties
                    String connection = (String)getParameter( parameters,
                                                              ProgramModelBase.DS_INIT_PARAM_CONNECTION,
                                                              String.class,
                                                              status );
                    String device = (String)getParameter( parameters,
                                                          ProgramModelBase.DS_INIT_PARAM_DEVICE,
                                                          String.class,
                                                          status );
                    if( ( connection != null ) && ( device != null ) )
                    {// this will generate the ccxml file using the given
                     // connection and device
                        IPath file = generateConfigFile( connection,
                                                         device );
                        if( file != null )
                            configFile = file.toOSString();
                        // The UART adjustment is applied only to a generated config file.
                        if( file != null ) // we need to apply the hack for the
                                           // initialization script in case of
                                           // UART
                            UARTConnectionHack( connection,
                                                configFile,
                                                status );
                    }
                }
            }
        }
        if( status[0] != null )
        {
            final IStatus finalStatus = status[0];
            // This error path reports on the realm thread. The target-properties error below
            // reports on the caller's thread.
            getModel().getBackplane().getRealm().asyncExec( new Runnable()
            {
                @Override
                public void run()
                {
                    getModel().logMessage( "Error: " + finalStatus.getMessage() //$NON-NLS-1$
                                           + "\nRestart Failed.\n" ); //$NON-NLS-1$
                    if( callback != null )
                        callback.done( finalStatus,
                                       null );
                }
            } );
            return;
        }
        // check if there are target properties to save
        ArrayList<Object> targetProps = (ArrayList<Object>)getParameter( parameters,
                                                                         ProgramModelBase.DS_INTI_PARAM_TARGET_PROPERTIES,
                                                                         ArrayList.class,
                                                                         status );
        if( targetProps != null )
        {
            setDebuggerProperties( configFile,
                                   targetProps,
                                   status );
        }
        if( status[0] != null )
        {// the target properties could not be read or saved
            getModel().logMessage( "Error: " + status[0].getMessage() + "\nRestart Failed.\n" ); //$NON-NLS-1$ //$NON-NLS-2$
            if( callback != null )
                callback.done( status[0],
                               null );
            return;
        }
        // all is ready. launch the application
        // it is time to restart
        String appName = new Path( webAppLocation ).lastSegment(); // get file
                                                                   // name only
                                                                   // from the
                                                                   // folder
                                                                   // path
        final DSInitScriptInfo info = new DSInitScriptInfo( appName,
                                                            script );
        // we need to locate the program file
        String programFile = getAppProgramFile( webAppLocation );
        
        info.put( "appConfigFile", //$NON-NLS-1$
                  configFile );
        info.put( "appProgramFile", //$NON-NLS-1$
                  programFile );
        // we should now restart
        Thread restartThread = new Thread( new Runnable()
        {
            @Override
            public void run()
            {
                IDSErrorReporter errorReporter = new IDSErrorReporter()
                {
                    @Override
                    public void log( String error )
                    {
                        getModel().logMessage( error );
                    }
                };
                IStatus status = DSInitializer.getInstance().restart( info,
                                                                      errorReporter );
                // Logged whatever status restart returned.
                getModel().logMessage( "Restart Completed.\n" ); //$NON-NLS-1$
                if( callback != null )
                    callback.done( status,
                                   null );
            }
        }, "Program restart thread..." ); //$NON-NLS-1$
        restartThread.start();
    }
    
    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    /**
     * Confirm path is not null and file exists
     */
    private void confirmValidFile( String path,
                                   IStatus[] returnStatus,
                                   String name )
    {
        // Stops at the first failure and checks existence only. Readability is checked when the
        // file is read.
        if( ( path == null ) || ( path.length() == 0 ) )
        {
            returnStatus[0] = AbstractStatus.createErrorStatus( name + " is null or empty." ); //$NON-NLS-1$
            return;
        }
        File f = new File( path );
        if( !f.exists() )
        {
            returnStatus[0] = AbstractStatus.createErrorStatus( path + " does not exits." ); //$NON-NLS-1$
            return;
        }
        if( !f.isFile() )
        {
            returnStatus[0] = AbstractStatus.createErrorStatus( path + " is not a file." ); //$NON-NLS-1$
            return;
        }
    }
    
    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    /**
     * Return ccxml file path if generated successfully
     */
    private static IPath generateConfigFile( String connection,
                                             String deviceAndBoard )
    {
        // deviceAndBoard must equal one entry of the combined list exactly. A failed match,
        // ScriptingException or IOException all give null without a status, so the caller simply
        // has no config file.
        try
        {
            // we need to find the combination of device and board that will
            // match the deviceAndBoard string
            boolean matched = false;
            final DebugServer debugServer = (DebugServer)ScriptingEnvironment.instance()
                                                                             .getServer( "DebugServer.1" ); //$NON-NLS-1$
            // first set the connection
            final TargetConfigurationGenerator gen = debugServer.createTargetConfigurationGenerator();
            gen.setConnection( connection );
            // now use the gen to get list of devices and board combination
            String[] boards = gen.getCombinedDeviceBoardsList();
            // now see we have matching boardDevice
            if( !matched )
                for( String board : boards )
                {
                    // now we need to try and match the given device and board
                    // to
                    // one of the boards in the list
                    if( deviceAndBoard.equals( board ) )
                    {
                        gen.setBoardDevice( board );
                        matched = true;
                        break;
                    }
                }
            if( !matched ) // wasn't able to match device type
                return null;
            // time to generate the config file in the plugin data area
            try
            {
                // The file is always written as appConfig.ccxml in the plugin's instance data
                // area, so each generation overwrites the last. mkdir creates only the final
                // folder.
                URL dataArea = Platform.getInstanceLocation()
                                       .getDataArea( "com.ti.binding.program" ); //$NON-NLS-1$
                dataArea = FileLocator.toFileURL( dataArea );
                // convert the URL to a file system path so it can be safely
                // used with the file system.
                final IPath dataAreaPath = new Path( dataArea.getPath() );
                File dataAreaFile = dataAreaPath.toFile();
                if( !dataAreaFile.exists() )
                    dataAreaFile.mkdir();
                // now we can use the result
                gen.setOutputDirectory( dataAreaPath.toOSString() );
                gen.createConfiguration( DEFAULT_CONFIG_NAME );
                return dataAreaPath.append( DEFAULT_CONFIG_NAME );
            }
            catch( IOException e )
            {// the data location is not available
                return null;
            }
        }
        catch( ScriptingException e )
        {// couldn't generate the ccxml file
            return null;
        }
    }
    
    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    void setDebuggerProperties( String configFile,
                                ArrayList<Object> targetProps,
                                IStatus[] status )
    {
        try
        {
            final DebugServer debugServer = (DebugServer)ScriptingEnvironment.instance()
                                                                             .getServer( "DebugServer.1" ); //$NON-NLS-1$
            final TargetConfigurationEditor targetConfigEditor = debugServer.createTargetConfigurationEditor();
            targetConfigEditor.setConfigFile( configFile );
            boolean changed = false;
            // Each entry must be a Map with String bindingName and propertyName, and only String
            // binding values are written. Other entries are skipped. The file is saved only if
            // something changed.
            for( Object m : targetProps )
            {
                if( m instanceof Map )
                {
                    @SuppressWarnings("unchecked")
                    Map<Object, Object> m1 = (Map<Object, Object>)m;
                    Object bindingName = m1.get( "bindingName" ); //$NON-NLS-1$
                    Object propertyName = m1.get( "propertyName" ); //$NON-NLS-1$
                    if( ( bindingName instanceof String ) && ( propertyName instanceof String ) )
                    {
                        IBind binding = getModel().getBackplane().getBinding( (String)bindingName );
                        Object val = ( (IBindValue)binding ).getValue();
                        if( val instanceof String )
                        {
                            targetConfigEditor.setOption( (String)propertyName,
                                                          (String)val );
                            changed = true;
                        }
                    }
                }
            }
            if( changed )
                targetConfigEditor.saveChanges();
            return;
        }
        catch( Exception e )
        {
            // Any exception while reading bindings or editing the file becomes an error status
            // carrying its message.
            fillStatus( status,
                        e.getMessage() );
        }
    }
    
    // +++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    /*
     * For a UART connection the "initialization script" option of the
     * generated config file is cleared by setting it to an empty string
     * with the config editor.
     */
    void UARTConnectionHack( String connection,
                             String configFile,
                             IStatus[] status )
    {
        // Applies only when the connection name is exactly "UARTConnection".
        if( !connection.equals( "UARTConnection" ) ) //$NON-NLS-1$
            return; // doesn't apply
            
        try
        {
            final DebugServer debugServer = (DebugServer)ScriptingEnvironment.instance()
                                                                             .getServer( "DebugServer.1" ); //$NON-NLS-1$
            final TargetConfigurationEditor targetConfigEditor = debugServer.createTargetConfigurationEditor();
            targetConfigEditor.setConfigFile( configFile );
            targetConfigEditor.setOption( "initialization script", //$NON-NLS-1$
                                          "" ); // set it to empty
                                                // string
            targetConfigEditor.saveChanges();
            return;
        }
        catch( Exception e )
        {
            fillStatus( status,
                        e.getMessage() );
        }
    }
}
