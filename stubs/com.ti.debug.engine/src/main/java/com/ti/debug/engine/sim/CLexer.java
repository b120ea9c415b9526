// Stand-in for TI's debug engine: splits C source (the simulated program, or an expression) into tokens.
package com.ti.debug.engine.sim;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CLexer
{
   private static final Pattern TOKEN = Pattern.compile("\\s+|//[^\\n]*|/\\*(?s:.*?)\\*/"
         + "|(0[xX][0-9a-fA-F]+|\\d+\\.?\\d*(?:[eE][-+]?\\d+)?|[A-Za-z_]\\w*|\"(?:\\\\.|[^\"\\\\])*\"|->|[-{}\\[\\]();,=*.&+])");

   final ArrayList<String> tokens = new ArrayList<String>();
   int pos;

   CLexer(String text)
   {
      Matcher m = TOKEN.matcher(text);
      int end = 0;
      while (m.lookingAt())
      {
         if (m.group(1) != null)
         {
            tokens.add(m.group(1));
         }
         end = m.end();
         m.region(end, text.length());
      }
      if (end != text.length())
      {
         throw new IllegalArgumentException("syntax error at: " + text.substring(end));
      }
   }

   String peek()
   {
      return pos < tokens.size() ? tokens.get(pos) : "";
   }

   String next()
   {
      String t = peek();
      pos++;
      return t;
   }

   boolean accept(String t)
   {
      if (!peek().equals(t))
      {
         return false;
      }
      pos++;
      return true;
   }

   void expect(String t)
   {
      if (!accept(t))
      {
         throw new IllegalArgumentException("syntax error: expected '" + t + "' but found '" + peek() + "'");
      }
   }

   boolean atEnd()
   {
      return pos >= tokens.size();
   }

   static boolean isNumber(String t)
   {
      return t.length() > 0 && Character.isDigit(t.charAt(0));
   }

   static boolean isName(String t)
   {
      return t.length() > 0 && (Character.isLetter(t.charAt(0)) || t.charAt(0) == '_');
   }

   static Number number(String t)
   {
      if (t.startsWith("0x") || t.startsWith("0X"))
      {
         return Long.parseLong(t.substring(2), 16);
      }
      return t.contains(".") || t.contains("e") || t.contains("E") ? (Number)Double.parseDouble(t) : (Number)Long.parseLong(t);
   }
}
