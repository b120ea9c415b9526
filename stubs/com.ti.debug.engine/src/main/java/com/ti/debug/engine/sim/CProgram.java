// Stand-in for TI's debug engine: the program loaded on the simulated target. Its text form is a small
// C file of global declarations with initial values, e.g.
//    int counter = 42;  double temp = 21.5;  int arr[4] = {1, 2, 3, 4};  char name[16] = "hello";
//    char *msg = "hi";  struct point { int x; int y; } s = {1, 2};
// laid out from address BASE in the target memory (strings of pointers after the variables).
package com.ti.debug.engine.sim;

import com.ti.debug.engine.IDspValue.Type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

class CProgram
{
   static final long BASE = 0x1000;

   final byte[] mem = new byte[0x10000];
   /** global name to {SimType, Long address} */
   final HashMap<String, Object[]> symbols = new HashMap<String, Object[]>();
   private final HashMap<String, SimType> structs = new HashMap<String, SimType>();
   private long top = BASE;

   CProgram(String text)
   {
      CLexer lx = new CLexer(text);
      ArrayList<Object[]> inits = new ArrayList<Object[]>();
      while (!lx.atEnd())
      {
         SimType base = baseType(lx);
         while (!lx.peek().equals(";"))
         {
            String[] name = new String[1];
            SimType type = declarator(lx, base, name);
            long addr = alloc(type.size, 8);
            symbols.put(name[0], new Object[] {type, addr});
            if (lx.accept("="))
            {
               inits.add(new Object[] {type, addr, initializer(lx)});
            }
            lx.accept(",");
         }
         lx.expect(";");
      }
      for (Object[] i : inits)
      {
         init((SimType)i[0], (Long)i[1], i[2]);
      }
   }

   private long alloc(int size, int align)
   {
      long addr = (top + align - 1) / align * align;
      top = addr + size;
      if (top > BASE + mem.length)
      {
         throw new IllegalArgumentException("The program does not fit in the target memory.");
      }
      return addr;
   }

   /** reads "*name[n]..." after a base type; the name goes to name[0] */
   private static SimType declarator(CLexer lx, SimType type, String[] name)
   {
      while (lx.accept("*"))
      {
         type = new SimType(SimType.POINTER, null, Type.ADDRESS, type, 0);
      }
      name[0] = lx.next();
      ArrayList<Integer> dims = new ArrayList<Integer>();
      while (lx.accept("["))
      {
         dims.add(CLexer.number(lx.next()).intValue());
         lx.expect("]");
      }
      for (int i = dims.size() - 1; i >= 0; i--)
      {
         type = new SimType(SimType.ARRAY, null, null, type, dims.get(i));
      }
      return type;
   }

   private SimType baseType(CLexer lx)
   {
      if (lx.accept("struct"))
      {
         String tag = CLexer.isName(lx.peek()) ? lx.next() : null;
         if (!lx.accept("{"))
         {
            return structs.get(tag);
         }
         SimType s = new SimType(SimType.STRUCT, tag == null ? "struct" : "struct " + tag, null, null, 0);
         while (!lx.accept("}"))
         {
            String[] field = new String[1];
            SimType type = declarator(lx, baseType(lx), field);
            s.addField(field[0], type);
            lx.expect(";");
         }
         s.size = (s.size + s.align() - 1) / s.align() * s.align();
         structs.put(tag, s);
         return s;
      }
      List<String> words = new ArrayList<String>();
      List<String> known = Arrays.asList("unsigned", "signed", "char", "short", "int", "long", "float", "double");
      while (known.contains(lx.peek()) || lx.peek().equals("const") || lx.peek().equals("volatile"))
      {
         String w = lx.next();
         if (known.contains(w))
         {
            words.add(w);
         }
      }
      if (words.isEmpty())
      {
         throw new IllegalArgumentException("syntax error: unknown type '" + lx.peek() + "'");
      }
      boolean u = words.contains("unsigned");
      int longs = words.lastIndexOf("long") - words.indexOf("long");
      Type t = words.contains("char") ? (u ? Type.UCHAR : Type.CHAR)
            : words.contains("short") ? (u ? Type.USHORT : Type.SHORT)
            : words.contains("float") ? Type.FLOAT
            : words.contains("double") ? (words.contains("long") ? Type.LDOUBLE : Type.DOUBLE)
            : words.contains("long") ? (longs > 0 ? Type.LONGLONG : u ? Type.ULONG : Type.LONG)
            : u ? Type.UINT : Type.INT;
      return new SimType(SimType.ARITH, String.join(" ", words), t, null, 0);
   }

   private Object initializer(CLexer lx)
   {
      if (lx.accept("{"))
      {
         ArrayList<Object> list = new ArrayList<Object>();
         while (!lx.accept("}"))
         {
            list.add(initializer(lx));
            lx.accept(",");
         }
         return list;
      }
      boolean minus = lx.accept("-");
      String t = lx.next();
      if (t.startsWith("\""))
      {
         return t.substring(1, t.length() - 1).replace("\\n", "\n").replace("\\t", "\t").replace("\\0", "\0")
               .replace("\\\"", "\"").replace("\\\\", "\\");
      }
      Number n = CLexer.number(t);
      return !minus ? n : n instanceof Double ? (Number)(-n.doubleValue()) : (Number)(-n.longValue());
   }

   private void init(SimType type, long addr, Object value)
   {
      if (value instanceof String && type.kind == SimType.POINTER)
      {
         byte[] s = ((String)value).getBytes();
         long str = alloc(s.length + 1, 1);
         System.arraycopy(s, 0, mem, (int)(str - BASE), s.length);
         value = str;
      }
      if (value instanceof String)
      {
         byte[] s = ((String)value).getBytes();
         System.arraycopy(s, 0, mem, (int)(addr - BASE), Math.min(s.length, type.size));
      }
      else if (value instanceof Number)
      {
         SimValue.of(type.dsp, (Number)value).encode(mem, (int)(addr - BASE));
      }
      else
      {
         List<?> list = (List<?>)value;
         Object[] fields = type.fields.values().toArray();
         for (int i = 0; i < list.size(); i++)
         {
            if (type.kind == SimType.ARRAY)
            {
               init(type.target, addr + (long)i * type.target.size, list.get(i));
            }
            else
            {
               Object[] f = (Object[])fields[i];
               init((SimType)f[0], addr + (Integer)f[1], list.get(i));
            }
         }
      }
   }
}
