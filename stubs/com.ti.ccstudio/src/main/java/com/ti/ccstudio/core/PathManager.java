// Stand-in for Code Composer Studio's PathManager: the folders of the system setup (target) database
// and of the user's target configurations (here under <java.io.tmpdir>/ccstudio).
package com.ti.ccstudio.core;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class PathManager
{
   public static final PathManager INSTANCE = new PathManager();

   public IPath getSystemSetupDatabaseDir()
   {
      return new Path(System.getProperty("java.io.tmpdir")).append("ccstudio/targetdb");
   }

   public IPath getSystemSetupUserDir()
   {
      return new Path(System.getProperty("java.io.tmpdir")).append("ccstudio/TargetConfigurations");
   }
}
