package com.ti.gui.composer.webserver.adapter;

/**
 * The services of the GUI Composer web server for other plug-ins.
 */
public interface IWebserverProvider
{
	void addResourceMapper(IResourceMapperServlet resourceMapper, IRequestMonitor requestMonitor);

	void addResourceFolder(String folder, String context, boolean autoIncrement, IRequestMonitor requestMonitor);

	/**
	 * Completion of the server start is reported through the monitor.
	 */
	void startAppServer(IRequestMonitor requestMonitor);

	String getCommonPagesURI(String type, Object message);
}
