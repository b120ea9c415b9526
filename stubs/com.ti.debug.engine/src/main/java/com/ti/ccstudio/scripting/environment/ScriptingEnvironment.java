// Stand-in for CCS scripting's ScriptingEnvironment: hands out the Debug Server ("DebugServer.1").
package com.ti.ccstudio.scripting.environment;

import com.ti.debug.engine.scripting.DebugServer;

public class ScriptingEnvironment
{
   private static final ScriptingEnvironment INSTANCE = new ScriptingEnvironment();

   public static ScriptingEnvironment instance()
   {
      return INSTANCE;
   }

   public Object getServer(String name) throws ScriptingException
   {
      if (!name.equals("DebugServer.1"))
      {
         throw new ScriptingException("Unknown server: " + name);
      }
      return new DebugServer();
   }
}
