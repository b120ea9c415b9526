package com.ti.ccstudio.gui.composer.internal.ui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class VersionUtil
{
    /**
     * Read when the class loads, so the plugin must already be running on first use.
     */
    private static String PLUGIN_QUALIFIER = GUIComposerUIPlugin.getDefault()
            .getBundle().getVersion().getQualifier();
    
    private static String BOOT_FILE       = "app.html";
    private static String RUNTIME_TAG     = "data-gc-version=";
    private static String RUNTIME_VERSION = "1.5";
    private static String DAVINCI_GC_TAG     = "davinci.gc";
    private static String DAVINCI_GC_VERSION = "_1_5";
    
    /**
     * get all files recursively using filename or file extension as a filter (note: all
     * file names and file extensions are converted to lower case before matching so
     * pass the filters in lower case).
     * 
     * @param directory
     *            is the top level of folder to start the search.
     * @param filenames
     *            is a set of file names to use as the filter (if this value is
     *            non-null, the extensions are ignored).
     * @param extensions
     *            is a set of file extensions to use as the filter when no file names
     *            are given.
     * @return a list of files matching the given filter.
     */
    public static List<File> getFiles(File directory, Set<String> filenames, Set<String> extensions)
    {
        // filenames takes precedence over extensions, and nothing matches if both are null. A name
        // without a dot is its own extension, so "makefile" gives "makefile" and "a.tar.gz" gives
        // "gz".
        List<File> results = new ArrayList<File>();

        File[] files = directory.listFiles();
        if (files != null)
        {
            for (File file : files)
            {
                if (file.isDirectory())
                {
                    results.addAll(getFiles(file, filenames, extensions));
                }
                else
                {
                    String filename = file.getName().toLowerCase();
                    if (filenames != null)
                    {
                        if (filenames.contains(filename))
                            results.add(file);
                    }
                    else if (extensions != null)
                    {
                        int index = filename.lastIndexOf(".");
                        String extension =  filename.substring(index + 1);
                        if (extensions.contains(extension))
                            results.add(file);
                    }
                }
            }
        }
        return results;
    }

    public static boolean isUpgradeRequired(File zipFile)
    {
        // The temp folder is cleared first so an app.html from an earlier zip is not picked up.
        // Only app.html is extracted.
        IPath tempDir = new Path(ZipUtil.TEMP_DIR + "/.gc_version");
        FileUtil.delete(tempDir.toFile());
        ZipUtil.unzip(zipFile, tempDir,
                new ZipUtil.IZipFilter()
                {

                    public boolean accept(File fileOrDir)
                    {
                        return fileOrDir.getName().equalsIgnoreCase(
                                BOOT_FILE);
                    }
                });

        Set<String> filenames = new HashSet<String>();
        filenames.add(BOOT_FILE);

        // When several app.html files exist, the first in listing order is used. None found means
        // no upgrade.
        List<File> files = getFiles(tempDir.toFile(), filenames, null);
        if (files.size() > 0)
        {
            try
            {
                BufferedReader rd = new BufferedReader(new FileReader(files.get(0)));
                try
                {
                    String line;
                    while ((line = rd.readLine()) != null)
                    {
                        // Any tagged line lacking the current version means an upgrade is needed.
                        // The davinci tag is tested before the runtime tag on the same line.
                        if (line.contains(DAVINCI_GC_TAG))
                        {
                            // TODO we should do a smarter check using regex but for now just upgrade if tag is missing
                            if (!line.contains(DAVINCI_GC_TAG + DAVINCI_GC_VERSION))
                                return true;
                        }                        
                        else if (line.contains(RUNTIME_TAG))
                        {
                            // TODO we should do a smarter check using regex but for now just upgrade if version missing
                            if (!line.contains(RUNTIME_TAG + "\"" + RUNTIME_VERSION))
                                return true;
                        }
                    }
                    return false;
                }
                finally
                {
                    rd.close();
                }
            }
            catch (Exception e)
            {
                GUIComposerUIPlugin.log(e);
            }
        }
        return false;
    }
    
    
    /**
     * Rewrites only one tag per line. For example, davinci.gc_1_4 becomes davinci.gc_1_5, and
     * data-gc-version="1.4.x" becomes data-gc-version="1.5.<qualifier>".
     */
    public static String convertLine(String line)
    {
        if (line.contains(DAVINCI_GC_TAG))
            return line.replaceAll(DAVINCI_GC_TAG + "_._.", DAVINCI_GC_TAG + DAVINCI_GC_VERSION);
        else if (line.contains(RUNTIME_TAG)) 
        {
            return line.replaceAll(RUNTIME_TAG + "\\\"[^\\\"]*\\\"", RUNTIME_TAG + "\"" + RUNTIME_VERSION + "." + PLUGIN_QUALIFIER + "\"");            
        }
        return line;
    }
}
