// Stand-in for CCS's CCSLaunchConfigWorkingCopy: reads the CCS attributes of a debug launch
// configuration (of the stand-in's launch type TYPE_ID).
package com.ti.ccstudio.debug.launch;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class CCSLaunchConfigWorkingCopy
{
   public static final String TYPE_ID = "com.ti.ccstudio.debug.launchType";
   public static final String ATTR_TARGET_CONFIG = "com.ti.ccstudio.debug.targetConfigFile";

   private final ILaunchConfigurationWorkingCopy workingCopy;

   public CCSLaunchConfigWorkingCopy(ILaunchConfigurationWorkingCopy workingCopy)
   {
      this.workingCopy = workingCopy;
   }

   public String getTargetConfigFile() throws CoreException
   {
      return workingCopy.getAttribute(ATTR_TARGET_CONFIG, (String)null);
   }
}
