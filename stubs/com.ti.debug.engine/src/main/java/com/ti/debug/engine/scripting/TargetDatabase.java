// Stand-in for the Debug Server's target database: reads the small data file of devices, boards and
// connections, stubs/com.ti.debug.engine/src/main/resources/com/ti/debug/engine/scripting/targetdb.txt
// (in the bundle beside this class; its format is described at its top).
package com.ti.debug.engine.scripting;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class TargetDatabase
{
   /** the entries of a kind ("connection", "device" or "board"), each as its fields after the kind */
   public static List<String[]> rows(String kind)
   {
      List<String[]> rows = new ArrayList<String[]>();
      try (BufferedReader r = new BufferedReader(new InputStreamReader(
            TargetDatabase.class.getResourceAsStream("targetdb.txt"), StandardCharsets.UTF_8)))
      {
         for (String line; (line = r.readLine()) != null;)
         {
            String[] f = line.split("\\|");
            if (!line.startsWith("#") && f.length > 1 && f[0].trim().equals(kind))
            {
               String[] row = new String[f.length - 1];
               for (int i = 1; i < f.length; i++)
               {
                  row[i - 1] = f[i].trim();
               }
               rows.add(row);
            }
         }
      }
      catch (IOException e)
      {
         throw new UncheckedIOException(e);
      }
      return rows;
   }

   /** the row of a device or board by name, or null */
   static String[] find(String name)
   {
      for (String kind : new String[] {"device", "board"})
      {
         for (String[] row : rows(kind))
         {
            if (row[0].equals(name))
            {
               return row;
            }
         }
      }
      return null;
   }

   /** the CPUs of a device or board (by name), or null if it is unknown */
   public static String[] cpus(String name)
   {
      String[] row = find(name);
      String[] device = row == null ? null : find(row[1]);
      if (device != null)
      {
         row = device;
      }
      return row == null ? null : row[1].split("\\s*,\\s*");
   }
}
