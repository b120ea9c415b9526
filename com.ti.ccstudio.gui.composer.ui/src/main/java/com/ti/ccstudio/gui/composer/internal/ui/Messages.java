/*
 * Holds the plugin's translatable strings as public static fields, each named after its key in a
 * properties bundle and filled in when the class is first used. The groups cover the plugin name,
 * resource explorer labels, dialog titles, the launch prompt, export errors and a clipboard
 * action.
 */
package com.ti.ccstudio.gui.composer.internal.ui;

import org.eclipse.osgi.util.NLS;

/**
 * NLS
 */
public class Messages extends NLS
{
    // ========================================================================
    // ===> Plugin
    public static String pluginName;
    public static String providerName;

    // ========================================================================
    // ===> Resource Explorer Extensions
    public static String appDesigner_label;
    public static String appViewerMenu_label;
    public static String appViewer_title;

    // ========================================================================
    // ===> Dialogs
    public static String DIALOG_file_selection;
    public static String DIALOG_directory_selection;
    public static String DIALOG_launch_application;

    // ========================================================================
    // ===> Launch
    public static String LAUNCH_terminate_session;

    // ========================================================================
    // ===> Errors
    public static String ERROR__export_failed;
    public static String ERROR__export_undefined_location;
    public static String ERROR__export_undefined_connection;
    public static String ERROR__export_undefined_device;
    public static String ERROR__export_undefined_program;
    public static String ERROR__export_failed_delete_file;
    
    // Misc
    public static String COPY_URL_TO_CLIPBOARD;

    // ========================================================================
    // ===> NLS Init
    static
    {
        // The base name plugin is resolved through this class's class loader, so the strings come
        // from plugin.properties and its locale variants as soon as any field is first read.
        NLS.initializeMessages("plugin", Messages.class);
    }

    // ========================================================================
    // ===> Class
    private Messages()
    {}
}
