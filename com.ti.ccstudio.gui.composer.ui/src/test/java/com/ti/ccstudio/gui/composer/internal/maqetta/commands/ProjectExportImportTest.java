/*
 * Exports a project to a zip and imports that zip as a new project. It then checks ZipUtil's unzip
 * and custom-project lookup, and VersionUtil's upgrade check and line rewriting. zip builds test
 * archives from name/content pairs, and assertClosed checks that an archive is not left open
 * afterwards.
 */
package com.ti.ccstudio.gui.composer.internal.maqetta.commands;

import static com.ti.ccstudio.gui.composer.internal.maqetta.commands.MaqettaCommandsTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.gui.composer.internal.ui.DesignerTestPlugin;
import com.ti.ccstudio.gui.composer.internal.ui.Messages;
import com.ti.ccstudio.gui.composer.internal.ui.VersionUtil;
import com.ti.ccstudio.gui.composer.internal.ui.ZipUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.Path;
import org.junit.Test;

/** ExportProject to a zip and ImportProject of it, and the zip and version helpers they use. */
public class ProjectExportImportTest
{
   /**
    * Writes entries in the given order, name then content; a name ending in '/' with empty content
    * makes a folder entry. Content is encoded with the default charset.
    */
   private static File zip(File file, String... entries) throws Exception
   {
      try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file)))
      {
         for (int i = 0; i < entries.length; i += 2)
         {
            out.putNextEntry(new ZipEntry(entries[i]));
            out.write(entries[i + 1].getBytes());
         }
      }
      return file;
   }

   /** no file descriptor of this process is still open on the zip */
   private static void assertClosed(File zip) throws Exception
   {
      // Uses Linux's /proc/self/fd, where each open descriptor is a link; a link that resolves to
      // the zip means the file is still open.
      for (File fd : new File("/proc/self/fd").listFiles())
      {
         assertFalse(fd.getCanonicalFile().equals(zip.getCanonicalFile()));
      }
   }

   @Test
   public void anExportedProjectImportsIntoANewProject() throws Exception
   {
      File ws = DesignerTestPlugin.start();
      File p6 = new File(ws, "p6");
      p6.mkdirs();
      Files.writeString(new File(p6, "app.html").toPath(), "<html data-gc-version=\"1.5\"></html>");
      Files.writeString(new File(p6, "app.html.workingcopy").toPath(), "draft");
      File program = Files.writeString(new File(ws, "prog.out").toPath(), "ELF").toFile();
      File p7zip = new File(ws, "p7.zip");
      // export is reused: index 3 holds the zipFile value, which is blanked later to reach the
      // missing-location error.
      String[] export = {"project", "p6", "zipFile", p7zip.getPath(), "connection", "Texas Instruments XDS110 USB Debug Probe",
         "device", "CC2640R2F", "program", program.getPath()};

      assertEquals("'OK'", run(new ExportProject(), export));
      try (ZipFile z = new ZipFile(p7zip))
      {
         List<String> names = Collections.list(z.entries()).stream().map(ZipEntry::getName).sorted().collect(Collectors.toList());
         // The project goes in under the zip's base name, p7. The .workingcopy draft is left out,
         // the program is stored as appProgram.out, and .appsettings, appInitScript.js and
         // index.html are added.
         assertEquals("[p7/.appsettings, p7/app.html, p7/appInitScript.js, p7/appProgram.out, p7/index.html]", names.toString());
      }
      // After export, the project's program file is the stored name.
      assertEquals("appProgram.out", run(new GetProjectProgramFile(), "project", "p6"));
      export[3] = "";
      assertEquals("'" + Messages.ERROR__export_undefined_location + "'", run(new ExportProject(), export));

      ImportProject importer = new ImportProject();
      // Imported as project p7 from the zip; the last argument is an empty callback.
      importer.handleCommand(DesignerTestPlugin.request("project", "p7", "path", p7zip.getPath()), null, () -> {});
      assertEquals("OK", importer.getResponse());
      assertEquals("<html data-gc-version=\"1.5\"></html>", Files.readString(new File(ws, "p7/app.html").toPath()));
      // Only the page comes back; the generated index.html and the program are not unpacked.
      assertFalse(new File(ws, "p7/index.html").exists() || new File(ws, "p7/appProgram.out").exists());
   }

   @Test
   public void unzipGoesOnPastFoldersThatExist() throws Exception
   {
      File ws = DesignerTestPlugin.start();
      // The file q/sub/f comes before the folder entry q/sub/, so that folder already exists when
      // its entry is reached, and unzip must carry on to q/g.
      File z = zip(new File(ws, "q.zip"), "q/sub/f", "f", "q/sub/", "", "q/g", "g");
      File to = new File(ws, "unzipped");
      assertTrue(ZipUtil.unzip(z, new Path(to.getPath()), null));
      assertTrue(new File(to, "q/sub/f").isFile() && new File(to, "q/g").isFile());
      assertClosed(z);
   }

   @Test
   public void lookingForACustomProjectLeavesTheZipClosed() throws Exception
   {
      File z = zip(new File(DesignerTestPlugin.start(), "custom.zip"), "c/.settings/project.settings", "wizardType=custom\n");
      assertTrue(ZipUtil.isCustomProject(z));
      assertClosed(z);
   }

   @Test
   public void anOlderVersionIsUpgradedKeepingTheTagsAttributes() throws Exception
   {
      File ws = DesignerTestPlugin.start();
      // The leading folder entry is passed over to find app.html at 1.4, which is below 1.5, so an
      // upgrade is needed.
      assertTrue(VersionUtil.isUpgradeRequired(zip(new File(ws, "old.zip"), "old/", "", "old/app.html", "<html data-gc-version=\"1.4\" lang=\"en\">")));
      assertFalse(VersionUtil.isUpgradeRequired(zip(new File(ws, "new.zip"), "new/app.html", "<html data-gc-version=\"1.5.0\">")));
      // Only the version value changes; the lang attribute stays.
      assertEquals("<html data-gc-version=\"1.5.test\" lang=\"en\">", VersionUtil.convertLine("<html data-gc-version=\"1.4\" lang=\"en\">"));
      // The version part of the library folder is rewritten from 1_3 to 1_5.
      assertEquals("<script src=\"lib/davinci.gc_1_5/gc.js\">", VersionUtil.convertLine("<script src=\"lib/davinci.gc_1_3/gc.js\">"));
   }
}
