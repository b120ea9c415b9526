/*
 * Zips files and directory trees into a caller-supplied ZipOutputStream and extracts zip archives
 * to a directory, with an optional IZipFilter deciding which files take part. addDirectory walks a
 * tree and passes each plain file to addFile, which writes one entry per call. unzip reads every
 * entry and keeps it only if it resolves inside the destination and passes the filter, creating
 * directories as needed. Before extracting, isCustomProject scans the archive's project settings
 * file, and a match switches unzip's filter off. VersionUtil calls unzip with a filter that keeps
 * only its boot file.
 */
package com.ti.ccstudio.gui.composer.internal.ui;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class ZipUtil
{
    
  /**
   * Base folder for scratch extraction; VersionUtil unpacks archives under a subfolder of it.
   */
  public static String TEMP_DIR       = System.getProperty("java.io.tmpdir");
  /**
   * unzip treats an entry name ending with this platform separator as a directory, as well as any
   * entry that reports isDirectory.
   */
  public static String FILE_SEPARATOR = System.getProperty("file.separator");

  /**
   * Returning false from accept leaves that file out of zipping or unzipping.
   */
  public interface IZipFilter
  {
	public boolean accept(File fileOrDir);
  }
  
  /**
   * Returns true when the file was written, was skipped by the filter, or the stream reported a
   * duplicate entry; any other IOException is logged and gives false.
   */
  public static boolean addFile(ZipOutputStream zout, File file, IPath path, IZipFilter filter)
  {
    
    // The filter is consulted only for a non-null file, so a null file always produces an entry.
    if (file != null && filter != null && !filter.accept(file))
    {
      return true;
    }
    
    // add the zip entry, if we get an exception just accept it, most likely this is a
    // "duplicate entry" which can be ignored.
    try
    {
      // The entry name is the path in OS form, so on Windows it carries backslashes.
      zout.putNextEntry(new ZipEntry(path.toOSString()));
      
      // With a null file the entry is opened and closed with no data.
      if (file != null)
      {
        byte[] buffer = new byte[1024];
        try (FileInputStream fin = new FileInputStream(file))
        {
          int length;
          while ((length = fin.read(buffer)) > 0)
          {
            zout.write(buffer, 0, length);
          }
        }
      }
      
      zout.closeEntry();
      return true;
    }
    catch (IOException ioe)
    {
      // filter out the expected common "duplicate entry"
      if (!ioe.getMessage().contains("duplicate entry")) {
        GUIComposerUIPlugin.log(ioe);
        return false;
      }
      else
        return true;
    }
  }
  
  /**
   * recursively descends directory structure to zip. This could potentially cause cycles,
   * so this needs to be checked later.
   */
  public static boolean addDirectory(ZipOutputStream zout, File dir, IPath baseDir, IZipFilter filter)
  {
    // Stays true only while every nested addFile and addDirectory call succeeds; a failure does
    // not stop the walk, so later files are still added.
    boolean result = true;
    File[] files = dir.listFiles();
    if (files.length > 0)
    {
      for (int i = 0; i < files.length; i++)
      {
        // Entry paths mirror the tree below baseDir, e.g. baseDir a plus file b/c.txt gives
        // a/b/c.txt.
        IPath newBaseDir = baseDir.append(files[i].getName());
        
        if (files[i].isDirectory())
          result &= addDirectory(zout,files[i], newBaseDir, filter);
        else
          result &= addFile(zout, files[i], newBaseDir, filter);
      }
    }
    return result;
  }

  /**
   * Returns true when any entry whose name ends with the project settings filename has a line that
   * FileUtil.isCustomWizard accepts; an archive that cannot be read gives false.
   */
  public static boolean isCustomProject(File zipFile) {
    try (ZipFile zFile = new ZipFile(zipFile))
    {
      Enumeration<? extends ZipEntry> entries = zFile.entries();
      while (entries.hasMoreElements())
      {
        ZipEntry entry = entries.nextElement();
        String name = entry.getName();
        if (name.endsWith(FileUtil.PROJECT_SETTINGS_FILENAME)) {
          InputStream iStream = zFile.getInputStream(entry);
          BufferedReader reader = new BufferedReader(new InputStreamReader(iStream));
          String line;
          while ((line = reader.readLine()) != null) {
            if (FileUtil.isCustomWizard(line)) 
            {
              reader.close();
              return true;
            }
          }
          reader.close();
        }
      }
    } catch (Exception e) {
    }
    return false;
  }
  
  /**
   * Compares canonical paths, so .. segments and links are resolved first. With base /tmp/out,
   * /tmp/out/a/b passes and /tmp/x fails; /tmp/outer also fails because the prefix tested is
   * /tmp/out/ with the separator appended.
   */
  private static boolean isWithinDirectory(File baseDir, File file) throws IOException
  {
    String basePath = baseDir.getCanonicalPath();
    String filePath = file.getCanonicalPath();
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    return filePath.equals(basePath) || filePath.startsWith(prefix);
  }

  /**
   * unzip file to the given location, if source file has a directory tree creates one if necessary.
   */
  static public boolean unzip(File zipFile, IPath destionationPath, IZipFilter filter)
  {
    boolean result = true;
    boolean ignoreFilter = false;
    try (ZipFile zFile = new ZipFile(zipFile))
    {
      // Custom projects are extracted in full: the caller's filter is skipped for every entry.
      if (isCustomProject(zipFile)) {
        ignoreFilter = true;
      }

      Enumeration<? extends ZipEntry> entries = zFile.entries();
      // Extraction stops after the first entry whose directory cannot be created; entries already
      // written stay on disk.
      while (entries.hasMoreElements() && result == true)
      {
        ZipEntry entry = entries.nextElement();
        File file = destionationPath.append(entry.getName()).toFile();

        // Entries whose path resolves outside destionationPath are skipped rather than treated as
        // an error.
        if (!isWithinDirectory(destionationPath.toFile(), file))
          continue;

        if (!ignoreFilter && (filter != null) && !filter.accept(file))
          continue;

        if (entry.isDirectory() || entry.getName().endsWith(FILE_SEPARATOR))
        {
          // Also counts as success when the directory already exists, since mkdirs returns false
          // in that case.
          result &= file.mkdirs() || file.isDirectory();
        }
        else
        {
          if (file.isDirectory())
          {
            result &= file.mkdirs();
          }
          else
          {
            // make sure the file's base directory exists
            IPath dirPath = new Path(file.getPath()).removeLastSegments(1);
            // Parent folders are created here for entries whose directory entry comes later in the
            // archive or is absent.
            File dirs = dirPath.toFile();
            if (!dirs.exists())
              result &= dirs.mkdirs();
            
            // if destination path doesn't exist, create it
            File destDir = destionationPath.toFile();
            if (!destDir.exists())
              result &= destDir.mkdirs();
            
            // copy file
            try (InputStream iStream = zFile.getInputStream(entry);
                 BufferedOutputStream oStream = new BufferedOutputStream(new FileOutputStream(file)))
            {
              int len;
              byte[] buffer = new byte[1024];
              while ((len = iStream.read(buffer)) >= 0)
              {
                oStream.write(buffer, 0, len);
              }
            }
          }
        }
      }
      // Any exception, including one raised while copying an entry, returns false and may leave a
      // partial extraction.
      return result;
    }
    catch (Exception e)
    {
      //ignore, just don't unzip that content.
      return false;
    }
  }
}
