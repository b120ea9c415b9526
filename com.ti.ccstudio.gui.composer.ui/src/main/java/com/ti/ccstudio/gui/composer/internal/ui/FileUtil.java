package com.ti.ccstudio.gui.composer.internal.ui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Static helpers that forward file operations to the common core FileUtil and detect custom-wizard
 * projects by scanning for project settings files.
 */
public class FileUtil
{
    public static String PROJECT_SETTINGS_FILENAME = "project.settings"; //$NON-NLS-1$

    /**
     * Deletes the given file or folder.
     *
     * @param f
     *        The file.
     */
    public static void delete(File f)
    {
        com.ti.common.core.FileUtil.delete(f);
    }

    /**
     * Copies a directory.
     *
     * @param srcDir
     *        The source directory.
     * @param destDir
     *        The destination directory.
     * @throws IOException
     */
    public static void copyDirectory(File srcDir, File destDir) throws IOException
    {
        com.ti.common.core.FileUtil.copyDirectory(srcDir, destDir);
    }

    /**
     * Copies a file.
     *
     * @param srcPath
     *        The source path.
     * @param destPath
     *        The destination path.
     * @throws IOException
     */
    public static void copyFile(String srcPath, String destPath) throws IOException
    {
        com.ti.common.core.FileUtil.copyFile(srcPath, destPath);
    }

    /**
     * Checks whether a path contains 1 or more project settings files that indicate custom wizard type.
     *
     * @param projectPath
     *        The path where to check recursively
     * @return true, if custom wizard, false otherwise
     */
    public static boolean isCustomProject(IPath projectPath) {
     // search the path for a project.settings file
        boolean result = false;
        File file = projectPath.toFile();
        // Any file whose name ends with the settings file name is checked. Directories are walked
        // depth-first, and the walk stops at the first matching file.
        if (file.isFile()) {
            if (file.getName().endsWith(PROJECT_SETTINGS_FILENAME)) {
                return isCustomWizard(file);
            }
        } else if (file.isDirectory()) {
            for (File f : file.listFiles()) {
                result |= isCustomProject(new Path(f.getAbsolutePath()));
                if (result) {
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Checks whether a string contains statement that indicate custom wizard type.
     *
     * @param content
     *        The string to search
     * @return true, if custom wizard, false otherwise
     */
    public static boolean isCustomWizard(String content) {
        // This is a plain substring test, so the marker anywhere in the text counts, including as
        // the prefix of a longer value.
        return content.trim().contains("wizardType=custom"); //$NON-NLS-1$
    }

    /**
     * Checks whether a file contains statement that indicate custom wizard type.
     *
     * @param file
     *        The file to search
     * @return true, if custom wizard, false otherwise
     */
    public static boolean isCustomWizard(File file) {
        String line;
        // The marker must sit on a single line. A read failure is logged and reported as false,
        // not thrown.
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            while ((line = br.readLine()) != null) {
                if (isCustomWizard(line)) {
                    br.close();
                    return true;
                }
            }
            br.close();
        } catch (Exception ex) {
            GUIComposerUIPlugin.log(ex);
        }
        return false;
    }
}
