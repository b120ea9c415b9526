// Init script of an exported GUI Composer app on a JTAG connection, run by the app's $init with the
// variables thisFolder, appConfigFile (appConfig.ccxml) and appProgramFile (appProgram.out): the debug
// launch of appConfigFile connects to the target and loads appProgramFile; nothing more is needed.
