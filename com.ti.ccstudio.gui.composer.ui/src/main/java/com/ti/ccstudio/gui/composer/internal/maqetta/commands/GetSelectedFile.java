package com.ti.ccstudio.gui.composer.internal.maqetta.commands;

import com.ti.ccstudio.gui.composer.internal.ui.Messages;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.davinci.server.user.IUser;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Returns the path to a file selected in a file open dialog.
 * 
 * Filter extensions and filter names are taken as strings with the values
 * separated by | characters. If filterPath is not given, the last used
 * folder stored in the workspace preferences is used.
 */
public class GetSelectedFile extends AbstractCommand {

	/**
	 * The dialog must run on the UI thread, so syncExec blocks this request until the dialog
	 * closes. responseString is null when the user cancels.
	 */
	@Override
	protected void doHandleCommand(HttpServletRequest req, IUser user) throws IOException {
		// A checked exception cannot leave the Runnable, so it is stored here and rethrown after
		// syncExec returns.
		final IOException[] exception = new IOException[1];
		final String filterExtensions = req.getParameter("filterExtensions");
		final String filterNames = req.getParameter("filterNames");
		final String filterPath = req.getParameter("filterPath");
		final String fileName = req.getParameter("fileName");
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				// Get current window
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				FileDialog dlg = new FileDialog(shell, SWT.NONE);
				dlg.setText(Messages.DIALOG_file_selection);
				String []_filterExtenions;
				if (filterExtensions != null ) { // for single or multi extention
					// split takes a regex in which a bare | is alternation, hence the escape. For
					// example "*.txt|*.bin" gives two filters.
					_filterExtenions = filterExtensions.split("\\|");
				} else {
					_filterExtenions = new String[] {"*.*"};
				}
				String []_filterNames; // always assume that view sends same number of name as extension filter
				if (filterNames != null) { // single or multiple filter name 
					_filterNames = filterNames.split("\\|");
				} else {
					_filterNames = new String[] {"All Files (*.*)"};
				}
				try {
					// The workspace instance location is the default start folder. The request's
					// filterPath or the stored preference replaces it below.
					URL url = Platform.getInstanceLocation().getURL();
					// Resolve to a file URL so the path can be used on the local file system
					url = FileLocator.toFileURL(url);
					dlg.setFilterPath(new Path(url.getPath()).toOSString());
				} catch (IOException e) {
					// If the location cannot be resolved, the dialog is never opened and the
					// exception is thrown to the caller after syncExec.
					exception[0] = e;
					return;
				}

				dlg.setFilterExtensions(_filterExtenions);
				dlg.setFilterNames(_filterNames);
				dlg.setFileName(fileName);
				String tempFilterPath = filterPath;
				if (tempFilterPath == null || tempFilterPath.isEmpty()) {
					// looks for filePath preference value.
					tempFilterPath = getWorkspacePreference("fileFilterPath");
				}
				if(tempFilterPath != null && !tempFilterPath.isEmpty()){			
					Path path = new Path(tempFilterPath);
					// A path that is not a directory is reduced to its parent, so "C:/a/b.out"
					// becomes "C:/a".
					if(!path.toFile().isDirectory()){
						tempFilterPath = path.removeLastSegments(1).toOSString();
					}
					dlg.setFilterPath(tempFilterPath);
				}
				responseString = dlg.open();
				// The folder preference is saved only when a file was chosen, so cancelling keeps
				// the old value. A chosen directory stores the previous filter folder.
				if (responseString != null && !responseString.isEmpty()) {
					Path path = new Path(responseString);
					if (!path.toFile().isDirectory()) {
						tempFilterPath = path.removeLastSegments(1).toOSString();
					}
					//set project file path preference so we don't have to check again
					Map<String, Object> preferences = new HashMap<>();
					preferences.put("fileFilterPath", tempFilterPath);
					setWorkspacePreferences(preferences, true);
				}
			}
		});
		if (exception[0] != null) {
			throw exception[0];	
		}
	}
}
