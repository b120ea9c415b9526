package com.ti.ccstudio.gui.composer.internal.maqetta.commands;

import com.ti.ccstudio.core.PathManager;
import com.ti.ccstudio.gui.composer.internal.ui.GUIComposerUIPlugin;
import com.ti.ccstudio.system.setup.SystemSetupEditor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.davinci.server.user.IUser;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.preference.IPreferenceStore;
import org.json.JSONException;
import org.json.JSONObject;
import org.maqetta.server.Command;

/**
 * Base command handler for the services used in web page calls to/from Maqetta.
 *
 */
@SuppressWarnings("restriction")
public abstract class AbstractCommand extends Command
{
    /**
     * Helper object to load the hardware system database that contains all the supported devices and resulting taps with
     * associated connection settings.
     */
    protected static final SystemSetupEditor systemSetup = new SystemSetupEditor();
    /**
     * Runs once when the class loads, so the database and user directories are set before any
     * command uses systemSetup.
     */
    static
    {
        systemSetup.setInstallDirectory(PathManager.INSTANCE.getSystemSetupDatabaseDir().toString());
        systemSetup.setUserDirectory(PathManager.INSTANCE.getSystemSetupUserDir().toString());
    }

    /**
     * This and the workspace root are read at class load. The plugin must already be started, or
     * getDefault() fails and the class cannot initialize.
     */
    protected static final IPreferenceStore preference = GUIComposerUIPlugin.getDefault().getPreferenceStore();

    private static final IPath workspaceRoot = GUIComposerUIPlugin.getDefault().getMaqettaWorkspace();

    private static final String PREFERENCE_FILE = ".appsettings";

    private static final String KEY__DEFAULT = "default";

    // Success response text and preference key names.
    protected static final String OK = "OK";
    protected static final String PREF__PROGRAM = "program";
    protected static final String PREF__CONNECTION = "connection";
    protected static final String PREF__DEVICE = "device";
    protected static final String PREF__CONNECTION_FILTER = "connectionFilter";
    protected static final String PREF__DEVICE_FILTER = "deviceFilter";
    protected static final String PREF__COMPORT_FILTER = "comportFilter";
    protected static final String PREF__BAUDRATE = "baudrate";
    protected static final String PREF__FILE_FILTER_PATH = "fileFilterPath";

    /**
     * This overrides the basic class version of handleCommand to dispatch the request either to the project based
     * handler, when a 'project' parameter is given, or to the client based handler otherwise.
     */
    public final void handleCommand(HttpServletRequest req, HttpServletResponse resp, IUser user) throws IOException
    {
        // An absent or empty 'project' parameter both go to the client-based handler.
        String project = req.getParameter("project");
        if (project != null && !project.isEmpty())
        {
            // The project name is resolved under the Maqetta workspace root.
            doHandleCommand(workspaceRoot.append(project), req, user);
        }
        else
        {
            doHandleCommand(req, user);
        }
    }

    /**
     * Returns the project preference file.
     * 
     * @param projectPath
     *            path to the project
     * 
     * @return file object for the project preferences
     */
    private File getPreferenceFile(IPath projectPath)
    {
        // Project and workspace settings share the file name; only the directory differs.
        IPath preferencePath = projectPath.append(PREFERENCE_FILE);
        return preferencePath.toFile();
    }

    /**
     * Builds a new settings file object.
     * 
     * @return default settings file object
     */
    private JSONObject newDefaultObject()
    {
        // The fallback object has no 'default' entry. Reads against it answer null, and writes to
        // it store none of the given values.
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(KEY__DEFAULT, new JSONObject());
            return jsonObject;
        }
        catch (JSONException e)
        {
            GUIComposerUIPlugin.log(e);
        }
        return new JSONObject();
    }

    /**
     * Returns the stored preference or comment script.
     * 
     * @param preferenceFile
     *            object for the project preference file.
     * 
     * @return preference JSON object for the project
     */
    private JSONObject getPreference(File preferenceFile)
    {
        JSONObject preference = null;
        // A missing file, a directory, unreadable text or invalid JSON all yield the default
        // object; read and parse errors are logged. Lines are joined without separators, which
        // JSON does not need between tokens.
        if (preferenceFile != null && preferenceFile.exists() && preferenceFile.isFile())
        {
            try
            {
                StringBuffer buffer = new StringBuffer();
                BufferedReader reader = new BufferedReader(new FileReader(preferenceFile));
                for (String line = reader.readLine(); line != null; line = reader.readLine())
                {
                    buffer.append(line);
                }
                reader.close();
                preference = new JSONObject(buffer.toString());
            }
            catch (Exception e)
            {
                GUIComposerUIPlugin.log(e);
            }
        }
        // Never returns null, so callers can call getJSONObject on the result directly.
        if (preference == null)
        {
            preference = newDefaultObject();
        }
        return preference;
    }

    /**
     * Returns the preference string or JavaScript comment text stored in project preference file. If the key isn't found
     * then null is returned.
     * 
     * @param projectPath
     *            full path the project
     * @param key
     *            of the preference or comment string object
     * 
     * @return preference found or null if not defined
     */
    @SuppressWarnings("unchecked")
    protected <T> T getProjectPreference(IPath projectPath, String key)
    {
        // The caller chooses T. A stored value of another type fails with ClassCastException where
        // the result is assigned, not here.
        File preferenceFile = getPreferenceFile(projectPath);
        return (T) getPreference(preferenceFile, key);
    }

    /**
     * Returns the preference string or JavaScript comment text stored in workspace preference file. If the key isn't
     * found then null is returned.
     * 
     * @param key
     *            of the preference or comment string object
     * 
     * @return preference found or null if not defined
     */
    @SuppressWarnings("unchecked")
    protected <T> T getWorkspacePreference(String key)
    {
        File preferenceFile = getPreferenceFile(workspaceRoot);
        return (T) getPreference(preferenceFile, key);
    }

    /**
     * Returns the stored preference or comment script.
     * 
     * @param preferenceFile
     *            object for the project preference file.
     * @param key
     *            of the preference or comment string object.
     * 
     * @return preference found or null if not defined
     */
    @SuppressWarnings("unchecked")
    private <T> T getPreference(File preferenceFile, String key)
    {
        JSONObject preference = getPreference(preferenceFile);
        try
        {
            // The layout is {"default": {key: value}}. A missing 'default' object or a missing key
            // raises JSONException and answers null. A stored JSON null comes back as
            // JSONObject.NULL.
            JSONObject defaultObj = preference.getJSONObject(KEY__DEFAULT);
            return (T) defaultObj.get(key);
        }
        catch (JSONException e)
        {
            // nothing to do
        }
        return null;
    }

    /**
     * Appends a map of preference or comment objects in the associated project preference file. If a setting with the
     * same key exists for a project, its current value is replaced by calling this method with the new value.
     * 
     * @param projectPath
     *            full path to the project
     * @param preferences
     *            map of optional preference or comment objects
     * @param override
     *            allows force creation of new preferences, erasing existing ones if it already exists
     * @return true if the preference file was written
     */
    protected boolean setProjectPreferences(IPath projectPath, Map<String, Object> preferences, boolean override)
    {
        // Returns whether the file was written. The workspace variant drops that result.
        File preferenceFile = getPreferenceFile(projectPath);
        return setPreferences(preferenceFile, preferences, override);
    }

    /**
     * Append a map of preference or comment objects in the workspace preference file. If a setting with the same key
     * exists for a workspace, its current value is replaced by calling this method with the new value.
     * 
     * @param preferences
     *            map of optional preference or comment objects
     * @param override
     *            allows force creation of new preferences, erasing existing ones if it already exists
     */
    protected void setWorkspacePreferences(Map<String, Object> preferences, boolean override)
    {
        File preferenceFile = getPreferenceFile(workspaceRoot);
        setPreferences(preferenceFile, preferences, override);
    }

    /**
     * Appends map of preference or comment objects in the associated preference file.
     * 
     * @param preferenceFile
     *            object for the project preference file
     * @param preferences
     *            map of optional preference or comment objects
     * @param override
     *            parameter allows force creation of new preferences, erasing existing ones if it already exists
     * @return true if the preference file was written
     */
    private boolean setPreferences(File preferenceFile, Map<String, Object> preferences, boolean override)
    {
        // With override the stored file is not read, so every key not in the map is lost when the
        // file is written.
        JSONObject preference = override ? newDefaultObject() : getPreference(preferenceFile);

        try
        {
            JSONObject defaultObj = preference.getJSONObject(KEY__DEFAULT);
            if (defaultObj != null)
            {
                Iterator<Map.Entry<String, Object>> it = preferences.entrySet().iterator();
                while (it.hasNext())
                {
                    Map.Entry<String, Object> entry = it.next();
                    Object value = entry.getValue();
                    // A null value, such as an absent request parameter, is skipped. With override
                    // this leaves that key out of the file entirely.
                    if (value instanceof String)
                    {
                        // only string values are stored
                        defaultObj.put(entry.getKey(), value.toString());
                    }
                }
            }
        }
        catch (JSONException e)
        {
            GUIComposerUIPlugin.log(e);
        }

        // written beside the file and then moved over it, so a failed write leaves the previous preferences
        File newFile = new File(preferenceFile.getPath() + ".new");
        try (FileWriter writer = new FileWriter(newFile))
        {
            preference.write(writer);
            // Closed before the move so the whole text is in the .new file. The try's own close
            // then repeats on a closed writer.
            writer.close();
            // Without REPLACE_EXISTING the move would fail whenever a settings file already
            // exists.
            Files.move(newFile.toPath(), preferenceFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catch (Exception e)
        {
            // The partial .new file is removed, and the old settings stay in place.
            newFile.delete();
            GUIComposerUIPlugin.log(e);
            return false;
        }
        return true;
    }

    /**
     * Append a map of preference or comment objects in the associated project preference file. If a setting with the
     * same key exists for a project, its current value is replaced by saving new value.
     * 
     * @param projectPath
     *            full path to the project
     * @param preferences
     *            map of optional preference or comment objects
     */
    protected void setProjectPreferences(IPath projectPath, Map<String, Object> preferences)
    {
        // Merges into the existing settings instead of replacing them.
        setProjectPreferences(projectPath, preferences, false);
    }

    /**
     * Append a map of preference or comment objects in the workspace preference file. If a setting with the same key
     * exists for a workspace, its current value is replaced by saving new value.
     * 
     * @param preferences
     *            map of optional preference or comment objects
     */
    protected void setWorkspacePreferences(Map<String, Object> preferences)
    {
        setWorkspacePreferences(preferences, false);
    }

    /**
     * Assert that the specified parameter is not null or empty string
     * 
     * @param param
     *            the parameter to verify
     * @return true if the parameter is valid, else false
     */
    protected boolean assertValidParam(String param)
    {
        // Only null and "" are rejected; a blank string such as " " counts as valid.
        if (param == null || param.isEmpty())
        {
            return false;
        }
        return true;
    }

    /**
     * Returns the input text wrapped with single quotes.
     * 
     * @param text
     *            to be quoted
     * 
     * @return quoted text string
     */
    protected String quoteText(String text)
    {
        // Quotes inside the text are left as they are. For example, OK becomes 'OK'.
        return new StringBuilder("'").append(text).append("'").toString();
    }

    /**
     * Escape single quotes in the string.
     * 
     * @param str
     *            string to escape
     * @return escaped string
     */
    protected String escapeString(String str)
    {
        if (str == null)
        {
            return str;
        }
        // The replacement text is backslash plus quote, so it's becomes it\'s. A null input is
        // returned as null.
        return str.replaceAll("'", "\\\\'");
    }

    /**
     * Handles a command for the given project location; does nothing unless overridden by the extended classes.
     * 
     * @param req
     *            the http request
     * @param user
     *            inf of validated user
     * @throws IOException
     *             if the checks on the parameters and filters encountered an error
     */
    protected void doHandleCommand(IPath projectPath, HttpServletRequest req, IUser user)
        throws IOException
    {
    }

    /**
     * This method takes in handles calls that executes on a client basis and not a project location basis.
     * 
     * @param req
     *            the http request
     * @param user
     *            inf of validated user
     * 
     * @throws IOException
     */
    protected void doHandleCommand(HttpServletRequest req, IUser user) throws IOException
    {
    }

}
