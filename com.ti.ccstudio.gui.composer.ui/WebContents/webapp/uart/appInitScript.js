// Init script of an exported GUI Composer app on a UART connection, run by the app's $init with the
// variables thisFolder, appConfigFile and appProgramFile: the app talks to the target over the serial
// port, so no program is loaded and nothing more is needed.
