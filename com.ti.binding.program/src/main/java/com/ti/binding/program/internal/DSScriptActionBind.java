/*
 * Runs a named function from the dsScript.js file of an application folder as a debug-server
 * script action. run validates on the caller's thread in steps that are each skipped once
 * status[0] holds an error: restart check, appPath, path resolution, script existence, function
 * name, then the argument text. Any validation error is logged and given to the callback from a
 * task on the realm. Otherwise a worker thread parses the script, confirms the function is
 * declared, and runs the call text through DSScriptExecutor, handing the callback its status and
 * result.
 */
package com.ti.binding.program.internal;

import com.ti.backplane.bind.AbstractBindAction;
import com.ti.backplane.bind.AbstractStatus;
import com.ti.backplane.bind.IFinishedWithResult;
import com.ti.backplane.bind.IStatus;
import com.ti.binding.program.internal.ds.DSInitializer;
import com.ti.binding.program.internal.ds.DSScriptExecutor;
import com.ti.binding.program.internal.ds.IScriptWriter;
import com.ti.common.core.internal.javascript.JavaScriptDocParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.Path;
import org.json.JSONException;
import org.json.JSONObject;

public class DSScriptActionBind extends AbstractBindAction
{
    public DSScriptActionBind( ProgramModelBase model )
    {
        super( model );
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
    @SuppressWarnings("unchecked")
    @Override
    public void run( Object parameters,
                     final IFinishedWithResult callback )
    {
        String func = null;
        ArrayList<Object> params = null;
        String path = null;
        String text = null;
        String appPath = null;
        IStatus status[] = new IStatus[1];
        // While a restart is in progress the action is refused; setting status here makes every
        // later step skip straight to the error report.
        if( DSInitializer.getInstance().isRestarting() )
        {// restarting is currently in progress
            status[0] = AbstractStatus.createErrorStatus( "Program is currently restarting..." ); //$NON-NLS-1$
        }
        if( status[0] == null )
        {
            appPath = (String)getParameter( parameters,
                                            ProgramModelBase.DS_INTI_PARAM_APPPATH,
                                            String.class,
                                            status );
            // getParameter can set status itself, so the emptiness check runs only when it did
            // not; a blank value such as "   " trims to length zero and is rejected.
            if( status[0] == null )
            {// check that path is not empty
             // if status is not null we already have an error message
                if( appPath == null || appPath.trim().length() == 0 )
                {
                    status[0] = AbstractStatus.createErrorStatus( "The value of the parameter 'appPath' cannot be empty." ); //$NON-NLS-1$
                }
            }
        }
        if( status[0] == null )
        {
            // A null result means the backplane could not map appPath to a folder on disk.
            String appFilePath = getModel().getBackplane().resolveAppPath( appPath );
            if( appFilePath == null )
            {
                // can't be resolved
                status[0] = AbstractStatus.createErrorStatus( "The value '" + appPath //$NON-NLS-1$
                                                              + "' of the parameter 'appPath' is the action bind '$execute' cannot be resolved." ); //$NON-NLS-1$
            }
            else
            {
                // The script name is fixed: the action only ever runs dsScript.js from the
                // resolved folder.
                String jsPath = new Path( appFilePath ).append( "dsScript.js" ) //$NON-NLS-1$
                                                       .toOSString();
                File file = new File( jsPath );
                if( file.exists() )
                {
                    path = jsPath;
                }
                else
                {
                    status[0] = AbstractStatus.createErrorStatus( "The file dsScript.js does not exist in the application folder." ); //$NON-NLS-1$
                }
            }
        }
        if( status[0] == null )
        {// we have path to the script, now need to get func to run
            func = (String)getParameter( parameters,
                                         ProgramModelBase.DS_EXECUTE_FUNC,
                                         String.class,
                                         status );
            if( ( status[0] == null ) && ( func == null || func.trim().length() == 0 ) )
            {// it can't be an empty string
                status[0] = AbstractStatus.createErrorStatus( "The parameter 'func' cannot be an empty string." ); //$NON-NLS-1$
            }
        }
        if( status[0] == null )
        {// now we need to build the command line
            String paramString = null;
            // A separate status array keeps a missing or mistyped 'params' parameter from failing
            // the action; the call then gets an empty argument list.
            IStatus localStatus[] = new IStatus[1];
            params = (ArrayList<Object>)getParameter( parameters,
                                                      ProgramModelBase.DS_EXECUTE_PARAMS,
                                                      ArrayList.class,
                                                      localStatus );
            if( params != null )
            { // valueToString will return string representation
              // of [] for an empty array
                if( params != null && params.size() > 0 )
                    try
                    {
                        // For params [1, "a"], valueToString gives [1,"a"]; stripping the outer
                        // brackets below leaves 1,"a", and with func init the call text becomes
                        // init(1,"a").
                        paramString = JSONObject.valueToString( params );
                    }
                    catch( JSONException e )
                    {
                        // paramString stays null after a JSON failure, so the text built below is
                        // func(); the status check that follows reports the error instead of
                        // running it.
                        status[0] = AbstractStatus.createErrorStatus( e.getMessage() );
                    }
                if( paramString != null )
                {// we need to remove [] from the string
                    paramString = paramString.trim();
                    int len = paramString.length();
                    paramString = paramString.substring( 1,
                                                         len - 1 );
                }
            }
            // in case parmString is still null, set to empty string
            if( paramString == null )
                paramString = "";
            // adding parenthesis around the the params
            text = func + "(" + paramString + ")"; //$NON-NLS-1$ //$NON-NLS-2$
        }
        // Validation errors are delivered through the realm, so in that case the log entry and the
        // callback run on the realm thread.
        if( status[0] != null )
        {
            final IStatus finalStatus = status[0];
            getModel().getBackplane().getRealm().asyncExec( new Runnable()
            {
                @Override
                public void run()
                {
                    getModel().logMessage( "Error: " + finalStatus.getMessage() ); //$NON-NLS-1$
                    if( callback != null )
                        callback.done( finalStatus,
                                       null );
                }
            } );
            return;
        }
        // all is ready
        // need to create parseable functions string list for this path
        // for the context we need the dsScript path
        String scriptText = text;
        final String scriptPath = path;
        final String scriptFunction = func;
        // Built from the unresolved appPath and used only in messages, so errors name the script
        // as the caller gave its folder.
        String dsAppPath = new Path( appPath ).append( "dsScript.js" ) //$NON-NLS-1$
                                              .toOSString();
        // Parsing and execution run on their own thread so run returns at once; on this path the
        // callback is called from that thread, not from the realm.
        Thread executeThread = new Thread( new Runnable()
        {
            @Override
            public void run()
            {
                // need first to check that the script exists in the script file
                JavaScriptDocParser parse = new JavaScriptDocParser();
                HashMap<String, JavaScriptDocParser.DocNode> nodes = null;
                try
                {
                    nodes = parse.parse( scriptPath );
                }
                catch( Exception e )
                {
                    String msg = "The file '" + dsAppPath + "' cannot be read: " + e.getMessage(); //$NON-NLS-1$ //$NON-NLS-2$
                    getModel().logMessage( msg );
                    if( callback != null )
                        callback.done( AbstractStatus.createErrorStatus( msg ),
                                       null );
                    return;
                }
                @SuppressWarnings("rawtypes")
                Iterator it = nodes.keySet()
                                   .iterator();
                boolean funcExists = false;
                while( it.hasNext() )
                {
                    // Keys are prototypes; text from the first "(" on is cut, so "init(a, b)"
                    // becomes "init", and a key with no "(" is compared whole.
                    String prototype = (String)it.next();
                    // cut the prototype at "("
                    int braketIndex = prototype.indexOf( "(" ); //$NON-NLS-1$
                    if( braketIndex != -1 )
                    {// we have a starting "("
                        prototype = prototype.substring( 0,
                                                         braketIndex );
                    }
                    // The match is exact and case-sensitive against the func parameter.
                    if( scriptFunction.equals( prototype ) )
                    {
                        funcExists = true;
                        break;
                    }
                }
                // An undeclared function is reported here, before the executor runs any of the
                // script.
                if( !funcExists )
                {// couldn't find the function as a prototype
                    String msg = "The function '" + scriptFunction + "' cannot be found in the file '" + dsAppPath + "'."; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                    IStatus status = AbstractStatus.createErrorStatus( msg );
                    getModel().logMessage( msg );
                    if( callback != null )
                        callback.done( status,
                                       null );
                    return;
                }
                // The text is the call expression built above and the path is the resolved script
                // file; the active debug context is added as a script variable before running.
                DSScriptInfo info = new DSScriptInfo( scriptText,
                                                      scriptPath );
                // we need to add the active debug context variable
                info.put( ProgramModelBase.ACTIVE_DEBUG_CONTEXT_NAME,
                          getModel().getSessionManager()
                                    .getActive() );
                // we need to create a writer for the message
                IScriptWriter writer = new IScriptWriter()
                {
                    // Each message written by the script goes to the model's log.
                    @Override
                    public void write( final String message )
                    {
                        getModel().logMessage( message );
                    }
                };
                DSScriptExecutor se = new DSScriptExecutor();
                // A one-slot array lets the executor hand back a result beside its status;
                // result[0] is passed to the callback as is.
                Object result[] = new Object[1];
                IStatus status = se.run( info,
                                         writer,
                                         result );
                if( callback != null )
                    callback.done( status,
                                   result[0] );
            }
        }, "Program Script thread..." ); //$NON-NLS-1$
        executeThread.start();
    }
}
