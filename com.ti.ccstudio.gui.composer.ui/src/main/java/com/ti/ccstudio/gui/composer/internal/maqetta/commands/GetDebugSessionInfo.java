package com.ti.ccstudio.gui.composer.internal.maqetta.commands;

import com.ti.ccstudio.debug.launch.CCSLaunchConfigWorkingCopy;
import com.ti.ccstudio.debug.service.contexts.ApplicationDMContext;
import com.ti.ccstudio.debug.service.contexts.ThreadDMContext;
import com.ti.ccstudio.debug.ui.DebugUIUtils;
import com.ti.ccstudio.system.setup.HardwareDbException;
import com.ti.ccstudio.system.setup.SystemSetupEditor;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import org.davinci.server.user.IUser;
import org.eclipse.cdt.dsf.datamodel.DMContexts;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * This command will return the current CCS debug session's connection, board/device, and the MRU program
 */
public class GetDebugSessionInfo extends AbstractCommand
{
    /**
     * Returns the current debug session's connection, board/device, and the MRU program
     * 
     * @param req
     *            the http request
     * @param user
     *            inf of validated user
     * @throws IOException
     *             if the checks on the parameters and filters encountered an error
     */
    public void doHandleCommand(HttpServletRequest req, IUser user) throws IOException
    {
        // Each value stays null when it can't be found, and null values are left out of the
        // response, so with no debug session the response is just "{}".
        String currentConnection = null;
        String currentBoardOrDevice = null;
        String programLoaded = null;

        // Is there an active debug session ?
        ThreadDMContext threadContext = DebugUIUtils.getActiveDebugThreadDMContext();
        if (threadContext != null)
        {
            if (threadContext.getUser().isProgramLoaded())
            {
                // get the MRU program that was loaded
                programLoaded = threadContext.getModulesDMContext().getMRUProgram();
            }

            // Let's ask the debug context hierarchy for the application context
            ApplicationDMContext appDmc =
                DMContexts.getAncestorOfType(threadContext, ApplicationDMContext.class);
            if (appDmc != null)
            {
                // Let's ask the launch configuration about the connection being used
                ILaunchConfiguration launchCfg = appDmc.getLaunch().getLaunchConfiguration();
                // CoreException and HardwareDbException are ignored, leaving connection and device
                // null. The program can still be reported.
                try
                {
                    ILaunchConfigurationWorkingCopy workingCopy = launchCfg.getWorkingCopy();
                    CCSLaunchConfigWorkingCopy launchConfigCopy = new CCSLaunchConfigWorkingCopy(workingCopy);
                    String targetConfigFile = launchConfigCopy.getTargetConfigFile();

                    // If the file is missing, FileNotFoundException is thrown. It is an
                    // IOException, isn't caught below, and leaves this method.
                    InputStream xmlInput = new FileInputStream(targetConfigFile);
                    systemSetup.load(xmlInput, targetConfigFile);

                    // get the basic properties so we can get the connection and board/device
                    ArrayList<SystemSetupEditor.AbstractProperty> basicProperties = systemSetup.getBasicProperties();
                    // Only the first two basic properties are used: index 0 is the connection and
                    // index 1 the board/device. With fewer than two, both stay null and are
                    // omitted.
                    if (basicProperties.size() >= 2)
                    {
                        // get the current connections
                        currentConnection = systemSetup.getProperty(basicProperties.get(0).id).toString();
                        currentBoardOrDevice = systemSetup.getProperty(basicProperties.get(1).id).toString();
                    }
                }
                catch (CoreException e1)
                {
                }
                catch (HardwareDbException e2)
                {
                }
            }
        }

        // build the JSON string with the connection and program loaded as selection values
        responseString = "{";
        if (currentConnection != null)
        {
            responseString += PREF__CONNECTION + ": " + quoteText(currentConnection);
        }
        if (currentBoardOrDevice != null)
        {
            // A length above 1 means something beyond the opening "{" is already there, so a
            // separator is needed. For example, with connection and device set the result is
            // "{conn: "A", dev: "B"}".
            if (responseString.length() > 1)
            {
                responseString += ", ";
            }
            responseString += PREF__DEVICE + ": " + quoteText(currentBoardOrDevice);
        }
        if (programLoaded != null)
        {
            if (responseString.length() > 1)
            {
                responseString += ", ";
            }
            // Path's toString gives the program path with '/' separators.
            responseString += PREF__PROGRAM + ": " + quoteText(new Path(programLoaded).toString());
        }
        responseString += "}";
    }

}
