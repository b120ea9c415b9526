// Stand-in for CCS scripting's ScriptingException: the checked error of scripting calls.
package com.ti.ccstudio.scripting.environment;

public class ScriptingException extends Exception
{
   public ScriptingException(String message)
   {
      super(message);
   }
}
