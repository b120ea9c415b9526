// Stand-in for CCS's ScriptedLaunchInfo: what a scripted debug launch starts (target configuration,
// script and the script's variables).
package com.ti.ccstudio.debug.launch;

import java.util.Map;

public class ScriptedLaunchInfo
{
   private final String configFile;
   private final String scriptPath;
   private final Map<String, String> vars;

   public ScriptedLaunchInfo(String configFile, String scriptPath, Map<String, String> vars)
   {
      this.configFile = configFile;
      this.scriptPath = scriptPath;
      this.vars = vars;
   }

   public String getConfigFile()
   {
      return configFile;
   }

   public String getScriptPath()
   {
      return scriptPath;
   }

   public Map<String, String> getVars()
   {
      return vars;
   }
}
