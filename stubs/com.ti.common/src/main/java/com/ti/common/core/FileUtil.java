// Stand-in for TI's com.ti.common.core.FileUtil: file helpers (delete a tree, copy a file or a tree).
package com.ti.common.core;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class FileUtil
{
   public static void delete(File f)
   {
      File[] children = f.listFiles();
      if (children != null)
      {
         for (File c : children)
         {
            delete(c);
         }
      }
      f.delete();
   }

   public static void copyDirectory(File srcDir, File destDir) throws IOException
   {
      destDir.mkdirs();
      for (File f : srcDir.listFiles())
      {
         File dest = new File(destDir, f.getName());
         if (f.isDirectory())
         {
            copyDirectory(f, dest);
         }
         else
         {
            copyFile(f.getPath(), dest.getPath());
         }
      }
   }

   public static void copyFile(String srcPath, String destPath) throws IOException
   {
      File dest = new File(destPath);
      if (dest.getParentFile() != null)
      {
         dest.getParentFile().mkdirs();
      }
      Files.copy(new File(srcPath).toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
   }
}
