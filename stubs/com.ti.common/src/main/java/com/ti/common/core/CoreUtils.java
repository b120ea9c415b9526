// Stand-in for TI's com.ti.common.core.CoreUtils: the shared temporary file folder of TI's tools
// (here <java.io.tmpdir>/SharedTempFiles).
package com.ti.common.core;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class CoreUtils
{
   private static final CoreUtils INSTANCE = new CoreUtils();

   public static CoreUtils instance()
   {
      return INSTANCE;
   }

   public IPath getSharedTemporaryFileDir()
   {
      return new Path(System.getProperty("java.io.tmpdir")).append("SharedTempFiles");
   }
}
