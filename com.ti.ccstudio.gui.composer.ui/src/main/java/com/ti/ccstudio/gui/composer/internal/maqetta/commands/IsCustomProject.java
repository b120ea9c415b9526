/*
 * Replies "true" or "false" depending on FileUtil.isCustomProject for the project path. The static
 * isCustom lets other code run the same check without a request.
 */
package com.ti.ccstudio.gui.composer.internal.maqetta.commands;

import com.ti.ccstudio.gui.composer.internal.ui.FileUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.davinci.server.user.IUser;
import org.eclipse.core.runtime.IPath;

/**
 * Check if the current project is a custom project
 * 
 *
 */
public class IsCustomProject extends AbstractCommand {

	public IsCustomProject() {
	}

	@Override
	protected void doHandleCommand(IPath projectPath, HttpServletRequest req, IUser user) throws IOException {
		responseString = Boolean.toString(isCustom(projectPath));
	}	
	
	public static boolean isCustom(IPath projectPath){
		return FileUtil.isCustomProject(projectPath);
	}
}
