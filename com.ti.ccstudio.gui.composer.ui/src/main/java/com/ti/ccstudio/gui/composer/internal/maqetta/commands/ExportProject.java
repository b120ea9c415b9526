package com.ti.ccstudio.gui.composer.internal.maqetta.commands;

import com.ti.ccstudio.gui.composer.internal.ui.GUIComposerUIPlugin;
import com.ti.ccstudio.gui.composer.internal.ui.Messages;
import com.ti.ccstudio.gui.composer.internal.ui.ZipUtil;
import com.ti.ccstudio.system.setup.SystemSetupWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;

import org.davinci.server.user.IUser;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Bundle;

/**
 * This command will export the needed project source files and solution modules to remotely run a maqetta application.
 */
@SuppressWarnings("restriction")
public class ExportProject extends AbstractCommand
{
    // name of the application program to load on the target hardware
    private static String APP_PROGRAM = "appProgram.out";

    // IZipFilter used to filter out file working copies
    private static ZipUtil.IZipFilter filter = new ZipUtil.IZipFilter() {
        // Any file or directory whose name ends in "workingcopy" is rejected, including the
        // program file passed to addFile.
        public boolean accept(File fileOrDir) {
            if (fileOrDir.getName().endsWith("workingcopy")) {
                return false;
            }         
            return true;
        }
    };

    enum CONNECTION_TYPE
    {
        JTAG, UARTConnection
    }

    /**
     * This method exports the project contents, the program file and the needed runtime resources into the
     * requested zip file.
     * 
     * @param req
     *            the http request
     * @param user
     *            inf of validated user
     * 
     * @throws IOException
     */
    public void doHandleCommand(IPath projectPath, HttpServletRequest req, IUser user) throws IOException
    {
        // Combined with &=, so one failed step marks the whole export failed while the remaining
        // steps still run.
        boolean result = true;

        // full path to the zip file in which to exported the project contents
        String zipFile = req.getParameter("zipFile");
        if (assertValidParam(zipFile) == false)
        {
            responseString = quoteText(Messages.ERROR__export_undefined_location);
            GUIComposerUIPlugin.log(Messages.ERROR__export_undefined_location, null);
            return;
        }

        // if file exists then remove it
        if ((new File(zipFile).exists()) && (new File(zipFile).delete() == false))
        {
            responseString = quoteText(Messages.ERROR__export_failed_delete_file);
            GUIComposerUIPlugin.log(Messages.ERROR__export_failed_delete_file, null);
            return;
        }

        // string representation of the connection name
        CONNECTION_TYPE connectionType = CONNECTION_TYPE.JTAG;
        String connection = req.getParameter(PREF__CONNECTION);
        // The checks run in order: zipFile, connection, device, program. Each one answers with the
        // first missing parameter and returns.
        if (assertValidParam(connection) == false)
        {
            responseString = quoteText(Messages.ERROR__export_undefined_connection);
            GUIComposerUIPlugin.log(Messages.ERROR__export_undefined_connection, null);
            return;
        }
        // A connection name not found in the System Setup database, or not of UART type, is
        // treated as JTAG.
        connectionType = getConnectionType(connection);

        // filter applied to the selected connection
        String connectionFilter = req.getParameter(PREF__CONNECTION_FILTER);

        // selected COM Port
        String comportFilter = req.getParameter(PREF__COMPORT_FILTER);

        // baud rate
        String baudRate = req.getParameter(PREF__BAUDRATE);

        // string representation of the device name
        String device = req.getParameter(PREF__DEVICE);
        if (assertValidParam(device) == false)
        {
            responseString = quoteText(Messages.ERROR__export_undefined_device);
            GUIComposerUIPlugin.log(Messages.ERROR__export_undefined_device, null);
            return;
        }

        // filter applied to the selected device
        String deviceFilter = req.getParameter(PREF__DEVICE_FILTER);

        // full path to the target hardware binary program file
        String programFile = req.getParameter(PREF__PROGRAM);
        if (assertValidParam(programFile) == false)
        {
            responseString = quoteText(Messages.ERROR__export_undefined_program);
            GUIComposerUIPlugin.log(Messages.ERROR__export_undefined_program, null);
            return;
        }

        // set preference to point to this application remote version
        Map<String, Object> preferences = new HashMap<String, Object>();
        preferences.put(PREF__CONNECTION, connection);
        preferences.put(PREF__CONNECTION_FILTER, connectionFilter);
        // COM port and baud rate are stored only for UART. Null parameters are skipped, so those
        // keys may be absent.
        if (connectionType == CONNECTION_TYPE.UARTConnection)
        {
            preferences.put(PREF__COMPORT_FILTER, comportFilter);
            preferences.put(PREF__BAUDRATE, baudRate);
        }
        preferences.put(PREF__DEVICE, device);
        preferences.put(PREF__DEVICE_FILTER, deviceFilter);
        // The stored program is the name used inside the zip, not the request's path, because the
        // program is copied under that name.
        preferences.put(PREF__PROGRAM, APP_PROGRAM);
        // Override rewrites the project's settings with only these keys. This happens before the
        // zip is built, so a failed export still changes them.
        result &= setProjectPreferences(projectPath, preferences, true);

        FileOutputStream fout = null;
        try
        {
            fout = new FileOutputStream(zipFile);
            ZipOutputStream zout = 
            new ZipOutputStream(fout);

            // [PATH]/project.zip/project
            Path baseDir = new Path(new Path(zipFile).removeFileExtension().lastSegment());
            result &= ZipUtil.addDirectory(zout, projectPath.toFile(), baseDir, filter);

            // [PATH]/project.zip/project/appProgram.out
            if (programFile != null) 
                result &= ZipUtil.addFile(zout, new File(programFile), baseDir.append(APP_PROGRAM), filter);

            // add needed runtime resources
            Bundle bundle = GUIComposerUIPlugin.getDefault().getBundle();
            URL webAppUrl = bundle.getEntry("WebContents/webapp");
            // Gives a file-system copy of the bundle entry, so getPath names a real directory even
            // when the bundle is packed.
            webAppUrl = FileLocator.toFileURL(webAppUrl);

            // [BaseDir]/common
            result &= ZipUtil.addDirectory(zout, new Path(webAppUrl.getPath()).append("common").toFile(), baseDir, filter);

            // add JTAG dependent or UART dependent source files
            switch (connectionType)
            {
                // [BASEDIR]/jtag
                case JTAG:
                    result &= ZipUtil.addDirectory(zout, new Path(webAppUrl.getPath()).append("jtag").toFile(),  baseDir, filter);
                    break;

                // [BASEDIR]/uart
                case UARTConnection:
                    result &= ZipUtil.addDirectory(zout, new Path(webAppUrl.getPath()).append("uart").toFile(),  baseDir, filter);
                    break;
            }

            // This finishes the zip entries. On an exception only the file stream is closed in
            // finally, and the result is already false.
            zout.close();
        }
        catch (Exception e)
        {
            // The log names the project, but the response carries only the generic export error.
            GUIComposerUIPlugin.log(Messages.ERROR__export_failed + projectPath.lastSegment(), e);
            result = false;
        }
        finally
        {
            // closes the zip file also when an exception cut the export short
            if (fout != null)
                fout.close();
        }

        // success indication is based on the zip results and on any exception thrown
        responseString = result ? quoteText(OK) : quoteText(Messages.ERROR__export_failed);
    }

    /**
     * Helper routine to get the connection type that corresponds to the current connection string.
     * 
     * @param connection
     *            the string representation of the connection in the System Setup database
     * 
     * @return type of connection being fetched
     */
    private CONNECTION_TYPE getConnectionType(String connection)
    {
        // This matches the database's connection type against the enum constant's name, so
        // renaming UARTConnection changes which connections count as UART.
        String UARTConnectionName = CONNECTION_TYPE.UARTConnection.name();
        List<SystemSetupWriter.SetupItem> setupItems = systemSetup.getListOfConnections().getComponents();
        for (SystemSetupWriter.SetupItem setupItem : setupItems)
        {
            // A name match whose type is not UART keeps searching. The first matching UART item
            // wins.
            if (setupItem.name.equals(connection))
            {
                String type = setupItem.connectionType;
                if (UARTConnectionName.equals(type))
                {
                    return CONNECTION_TYPE.UARTConnection;
                }
            }
        }
        return CONNECTION_TYPE.JTAG;
    }

}
