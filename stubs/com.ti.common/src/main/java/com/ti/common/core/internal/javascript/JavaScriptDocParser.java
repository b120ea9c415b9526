// Stand-in for TI's com.ti.common.core.internal.javascript.JavaScriptDocParser: lists the functions
// a script file declares, keyed by prototype, e.g. "go(a,b)".
package com.ti.common.core.internal.javascript;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JavaScriptDocParser
{
   private static final Pattern FUNCTION = Pattern.compile("function\\s+([\\w$]+)\\s*\\(([^)]*)\\)");

   public static class DocNode
   {
      public final String prototype;

      DocNode(String prototype)
      {
         this.prototype = prototype;
      }
   }

   public HashMap<String, DocNode> parse(String path) throws IOException
   {
      HashMap<String, DocNode> nodes = new HashMap<String, DocNode>();
      Matcher m = FUNCTION.matcher(Files.readString(new File(path).toPath()));
      while (m.find())
      {
         String prototype = m.group(1) + "(" + m.group(2).replaceAll("\\s", "") + ")";
         nodes.put(prototype, new DocNode(prototype));
      }
      return nodes;
   }
}
