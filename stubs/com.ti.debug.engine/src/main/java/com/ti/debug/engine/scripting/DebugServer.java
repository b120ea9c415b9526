// Stand-in for the Debug Server scripting object (ScriptingEnvironment's "DebugServer.1"): makes the
// target configuration generator and editor.
package com.ti.debug.engine.scripting;

public class DebugServer
{
   public TargetConfigurationGenerator createTargetConfigurationGenerator()
   {
      return new TargetConfigurationGenerator();
   }

   public TargetConfigurationEditor createTargetConfigurationEditor()
   {
      return new TargetConfigurationEditor();
   }
}
