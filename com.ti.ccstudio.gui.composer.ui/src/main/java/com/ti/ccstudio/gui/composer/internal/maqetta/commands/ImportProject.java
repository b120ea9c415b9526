/*
 * Unpacks the zip archive named by the request's "path" parameter into the project folder and
 * replies "OK". If VersionUtil reports that the archive needs an upgrade, the user must confirm
 * first; declining returns before anything is touched. The archive is extracted into a scratch
 * folder under ZipUtil.TEMP_DIR, skipping names rejected by the filter, and then copied into the
 * project. After a confirmed upgrade, ensureProjectIsLatest replaces .settings/libs.settings with
 * the plugin's copy and rewrites each html file through VersionUtil.convertLine. The user's
 * workspace is then rebuilt.
 */
package com.ti.ccstudio.gui.composer.internal.maqetta.commands;

import com.ti.ccstudio.gui.composer.internal.ui.FileUtil;
import com.ti.ccstudio.gui.composer.internal.ui.GUIComposerUIPlugin;
import com.ti.ccstudio.gui.composer.internal.ui.VersionUtil;
import com.ti.ccstudio.gui.composer.internal.ui.ZipUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.davinci.server.user.IUser;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;

/**
 * imports a template or sample application
 * 
 *
 */
public class ImportProject extends AbstractCommand {

	/**
	 * Rejects any entry whose own name, ignoring case, is index.html, appProgram.out or
	 * launcher.exe; every other file or folder is accepted.
	 */
	private static ZipUtil.IZipFilter filter = new ZipUtil.IZipFilter() {
		@Override
		public boolean accept(File fileOrDir) {
			String name = fileOrDir.getName();
			if (name.equalsIgnoreCase("index.html") || name.equalsIgnoreCase("appProgram.out") || name.equalsIgnoreCase("launcher.exe")) {
				return false;
			}
			return true;
		}
	};
	
	//Platform specific newline character
  private static String LINE_SEPARATOR = System.getProperty("line.separator");

	public ImportProject() {
	}

	@Override
	protected void doHandleCommand(IPath projectPath, HttpServletRequest req, IUser user) throws IOException {
		String path = req.getParameter("path");

		File zipFile = new File(path);
		boolean upgradeRequired = VersionUtil.isUpgradeRequired(zipFile);

		if (upgradeRequired) {
			// A one-element array lets the Runnable hand the answer back, and syncExec blocks
			// until the dialog closes on the UI thread, so answer[0] is set before it is read.
			final boolean[] answer = new boolean[1];
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
					answer[0] = MessageDialog.openQuestion(shell, "WARNING: Project Upgrade Required", "GUI Composer has detected your project is using an older library.\nIt is required to upgrade to the latest version, do you want to continue?");
				}
			});
			
			// Cancel operation
			if (!answer[0]) {
				// Declining leaves the project unchanged and sets no response string.
				return;
			}
		}
		
		IPath tempDir = new Path(ZipUtil.TEMP_DIR + "/.gc_import");
		// The scratch folder is cleared first so leftovers from an earlier import are not copied
		// into this project.
		FileUtil.delete(tempDir.toFile());
		boolean copied = false;
		ZipUtil.unzip(zipFile, tempDir, filter);
		File [] files = tempDir.toFile().listFiles();
		// For project "demo", an archive whose only top-level entry is the folder "demo" has that
		// folder's contents copied into the project. A differently named folder, or more than one
		// entry, copies the whole scratch folder instead, which gives, for example,
		// demo/other/....
		if (files != null && files.length == 1) {
			String zipFolder = files[0].getName();
			String projectName = projectPath.lastSegment();
			if (zipFolder.equals(projectName)) {
				FileUtil.copyDirectory(tempDir.append(zipFolder).toFile(), projectPath.toFile());
				copied = true;
			}
		}
		if (!copied) {
			FileUtil.copyDirectory(tempDir.toFile(), projectPath.toFile());
		}

		if (upgradeRequired) {
			// This runs only after the copy, because it edits files that must already be in the
			// project.
			ensureProjectIsLatest(projectPath);
		}
		
		user.rebuildWorkspace();
		responseString = "OK";
	}

	/**
	 * Failures are logged and not thrown, so the import still replies "OK". A failed settings copy
	 * does not stop the html rewrite.
	 */
	private void ensureProjectIsLatest(IPath projectPath) {
		// Copy libs.settings file from the plugin's "MaqettaProjectSettingFiles" into the project's .settings folder
		InputStream in = null;
		OutputStream out = null;
		try {
			Bundle bundle = GUIComposerUIPlugin.getDefault().getBundle();
			URL libsSettingsURL = bundle.getEntry("MaqettaProjectSettingFiles/libs.settings"); //$NON-NLS-1$
			// The bundle entry is resolved to a file URL so that its path can be opened with
			// FileInputStream.
			libsSettingsURL = FileLocator.toFileURL(libsSettingsURL);
			IPath libsSettingsPath = new Path(libsSettingsURL.getPath());
			in = new FileInputStream(libsSettingsPath.toFile());

			// create the output file
			IPath folderPath = projectPath.append(".settings"); //$NON-NLS-1$
			if(!folderPath.toFile().exists()){
				folderPath.toFile().mkdirs();
			}
			File outfile = folderPath.append("libs.settings").toFile(); //$NON-NLS-1$
			if(outfile.exists()){
				outfile.delete();
			}
			outfile.createNewFile();
			out = new FileOutputStream(outfile);
			byte[] buffer = new byte[1024];
			int length;
			// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
			while ((length = in.read(buffer)) > 0){
				out.write(buffer, 0, length);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			GUIComposerUIPlugin.log(e);
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
				// closed already, or the copy's error is logged above
			}
		}

		// Fix HTML references
		Set<String> extensions = new HashSet<String>();
		extensions.add("html");
		List<File> htmlFiles = VersionUtil.getFiles(projectPath.toFile(), null, extensions);
		for (File htmlFile : htmlFiles) {
			// Each file is read fully into memory and written back with every line ending replaced
			// by the platform separator, including one after the last line. A failure on one file
			// is logged and the loop moves on to the next.
			try (BufferedReader rd = new BufferedReader(new FileReader(htmlFile))) {
				String content = "";
				String line;
				while ((line = rd.readLine()) != null) {
					content += VersionUtil.convertLine(line) + LINE_SEPARATOR;
				}
				rd.close();
				try (BufferedWriter wr = new BufferedWriter(new FileWriter(htmlFile))) {
					wr.write(content);
				}
			} catch (Exception e) {
				GUIComposerUIPlugin.log(e);
			}
		}

	}
}
