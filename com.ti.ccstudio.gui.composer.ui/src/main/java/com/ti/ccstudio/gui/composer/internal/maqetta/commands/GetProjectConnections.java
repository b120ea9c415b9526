package com.ti.ccstudio.gui.composer.internal.maqetta.commands;

import com.ti.ccstudio.system.setup.SystemSetupWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.davinci.server.user.IUser;
import org.eclipse.core.runtime.IPath;

/**
 * This command will return a JSON string of the connections for a project.
 */
public class GetProjectConnections extends AbstractCommand
{
    /**
     * Returns the list of connections.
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
        List<SystemSetupWriter.SetupItem> setupItems = new ArrayList<SystemSetupWriter.SetupItem>();
        // if no connection is set then select the first of the list.
        String selection = "";

        // if any filtering based on the selected device then the connection list contains just what is supported by
        // that device. If undefined then the list is the full listing of connections
        String deviceName = req.getParameter(PREF__DEVICE);

        // ex: {connections: ['connection1', 'connection2', 'connection3'], selection: 'connection 3'}
        responseString = "{connections: [";

        // Without a device parameter the full connection list is used. An unknown device name
        // leaves the list empty, so the response then lists no connections.
        if (deviceName == null)
        {
            setupItems = systemSetup.getListOfConnections().getComponents();
        }
        else
        {
            SystemSetupWriter.SetupItem device = getDevice(deviceName);
            if (device != null)
            {
                setupItems = systemSetup.getFilteredListOfConnections(device);
            }
        }

        for (SystemSetupWriter.SetupItem setupItem : setupItems)
        {
            // Every entry, the last one included, is followed by a comma.
            responseString += quoteText(escapeString(setupItem.name)) + ",";
        }

        // first in the list is used when no currently selected connection is specified previously by the user.
        selection = getProjectPreference(projectPath, PREF__CONNECTION);

        // A stored preference is kept even if it is not in the current list. The first item is
        // used only when nothing is stored and the list is non-empty, so selection can still be
        // null or empty here.
        if (((selection == null) || selection.isEmpty()) && (setupItems.size() > 0))
        {
            selection = setupItems.get(0).name;
        }

        // selection: 'connections[4]'
        responseString += "], selection: " + quoteText(escapeString(selection)) + "}";
    }

    /**
     * Routine used to convert the selection device name to a corresponding setup item object.
     * 
     * @param deviceName
     *            string representation of the device or board
     * @return setup item for the device or board or null if not found
     */
    static SystemSetupWriter.SetupItem getDevice(String deviceName)
    {
        // Boards are searched before devices and configurations, so a name that appears in several
        // lists resolves to the board. Matching is exact and case-sensitive, and null means no
        // list had the name.
        List<SystemSetupWriter.SetupItem> devicesAndBoards = new ArrayList<SystemSetupWriter.SetupItem>(30);
        devicesAndBoards.addAll(systemSetup.getListOfBoards().getComponents());
        devicesAndBoards.addAll(systemSetup.getListOfDevices().getComponents());
        devicesAndBoards.addAll(systemSetup.getListOfConfigurations().getComponents());

        Iterator<SystemSetupWriter.SetupItem> iterator = devicesAndBoards.iterator();

        while (iterator.hasNext() == true)
        {
            SystemSetupWriter.SetupItem setupItem = iterator.next();
            if (setupItem.name.equals(deviceName))
                return setupItem;
        }

        return null;
    }

}
