package com.ti.ccstudio.gui.composer.internal.maqetta.commands;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.davinci.server.user.IUser;
import org.eclipse.core.runtime.IPath;

/**
 * This command will return the program load associated with the remote Maqetta CCS application.
 */
public class GetProjectProgramFile extends AbstractCommand
{
    /**
     * Returns the program file  to load on the device.
     * 
     * @param req
     *            the http request
     * @param user
     *            inf of validated user
     * @throws IOException
     *             if the checks on the parameters and filters encountered an error
     */
    public void doHandleCommand(IPath projectPath, HttpServletRequest req, IUser user) throws IOException
    {
        // If not found then result is null
        responseString = getProjectPreference(projectPath, PREF__PROGRAM);
    }
}
