/*
 * Stores the request's connection, device and program parameters as project preferences in a
 * single setProjectPreferences call. A parameter missing from the request goes into the map as
 * null. No response string is set.
 */
package com.ti.ccstudio.gui.composer.internal.maqetta.commands;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.davinci.server.user.IUser;
import org.eclipse.core.runtime.IPath;

/**
 * Sets the connection, device and program project preferences from the request.
 * 
 */
public class SetProjectPreferences extends AbstractCommand {

	public SetProjectPreferences() {
	}

	@Override
	public void doHandleCommand(IPath projectPath, HttpServletRequest req, IUser user) throws IOException{
		Map<String, Object> preferences = new HashMap<>();
		preferences.put("connection", req.getParameter("connection"));
		preferences.put("device", req.getParameter("device"));
		preferences.put("program", req.getParameter("program"));
		setProjectPreferences(projectPath, preferences);
	}
}
