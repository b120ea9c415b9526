package com.ti.ccstudio.gui.composer.internal.maqetta.commands;

import com.ti.ccstudio.system.setup.SystemSetupWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.davinci.server.user.IUser;
import org.eclipse.core.runtime.IPath;

/**
 * This command will return a JSON string of the boards and devices for a project.
 */
public class GetProjectDevices extends AbstractCommand {

    /**
     * Returns the list of boards and devices.
     * 
     * @param req
     *            the http request
     * @param user
     *            inf of validated user
     * @throws IOException
     *             if the checks on the parameters and filters encountered an error
     */
    @Override
    public void doHandleCommand(IPath projectPath, HttpServletRequest req, IUser user)
        throws IOException {
        List<SystemSetupWriter.SetupItem> devicesAndBoards = new ArrayList<SystemSetupWriter.SetupItem>(30);

        // if selected connection is defined then the input value corresponds to filter using
        // the list of available devices and boards.
        String connectionType = null;
        String connectionName = req.getParameter(PREF__CONNECTION);
        // With a connection parameter, the list is filtered by that connection's name and type.
        // The type is null when the name matches no known connection.
        if (connectionName != null) {
            connectionType = getConnectionType(connectionName);
            devicesAndBoards = systemSetup.getBoardsAndDevices(null, connectionType, connectionName);
        } else {
            // The order is boards, then devices, then configurations, so the default selection
            // below is the first board when any boards exist.
            devicesAndBoards.addAll(systemSetup.getListOfBoards().getComponents());
            devicesAndBoards.addAll(systemSetup.getListOfDevices().getComponents());
            devicesAndBoards.addAll(systemSetup.getListOfConfigurations().getComponents());
        }

        // ex: {devices: ['device1', 'device2', 'device3'], selection: 'device 3'}
        responseString = "{devices: [";

        for (SystemSetupWriter.SetupItem item : devicesAndBoards) {
            responseString += quoteText(escapeString(item.name)) + ",";
        }

        // get the currently selected device used by this particular project.
        String selection = getProjectPreference(projectPath, PREF__DEVICE);
        // A stored preference wins even if it is absent from the list. The first entry is used
        // only when nothing is stored and the list is non-empty.
        if (((selection == null) || selection.isEmpty()) && (devicesAndBoards.size() > 0)) {
            selection = devicesAndBoards.get(0).name;
        }
        // selection: 'device[4]'
        responseString += "], selection: " + quoteText(escapeString(selection)) + "}";
    }

    /**
     * Helper routine to get the type that corresponds to the current connection string.
     * 
     * @param connection
     *            the string representation of the connection in the System Setup database
     * 
     * @return connection type or null if not found.
     */
    static String getConnectionType(String connection) {
        // Returns the type of the first connection whose name matches exactly, or null if none
        // does.
        List<SystemSetupWriter.SetupItem> setupItems = systemSetup.getListOfConnections().getComponents();
        for (SystemSetupWriter.SetupItem setupItem : setupItems) {
            if (setupItem.name.equals(connection)) {
                return setupItem.connectionType;
            }
        }
        return null;
    }

}
