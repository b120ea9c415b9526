// Stand-in for the Debug Server's target configuration generator: lists the devices, boards and
// connections of the target database and writes a .ccxml for a connection and a device or board.
// The .ccxml of the stand-in: <configurations><configuration connection=".." device="..">
// with <option name=".." value=".."/> children.
package com.ti.debug.engine.scripting;

import com.ti.ccstudio.scripting.environment.ScriptingException;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

public class TargetConfigurationGenerator
{
   private String connection;
   private String boardDevice;
   private String outputDirectory = ".";

   public void setConnection(String connection) throws ScriptingException
   {
      for (String[] row : TargetDatabase.rows("connection"))
      {
         if (row[0].equals(connection))
         {
            this.connection = connection;
            return;
         }
      }
      throw new ScriptingException("Unknown connection: " + connection);
   }

   public void setBoardDevice(String boardDevice) throws ScriptingException
   {
      if (TargetDatabase.find(boardDevice) == null)
      {
         throw new ScriptingException("Unknown board or device: " + boardDevice);
      }
      this.boardDevice = boardDevice;
   }

   /** the devices and boards, only those working with the connection when one is set */
   public String[] getCombinedDeviceBoardsList()
   {
      ArrayList<String> list = new ArrayList<String>();
      for (String kind : new String[] {"device", "board"})
      {
         for (String[] row : TargetDatabase.rows(kind))
         {
            if (connection == null || Arrays.asList(row[2].split("\\s*,\\s*")).contains(connection))
            {
               list.add(row[0]);
            }
         }
      }
      return list.toArray(new String[0]);
   }

   /** the connections, only those of the device or board when one is set */
   public String[] getListOfConnections()
   {
      if (boardDevice != null)
      {
         return TargetDatabase.find(boardDevice)[2].split("\\s*,\\s*");
      }
      ArrayList<String> list = new ArrayList<String>();
      for (String[] row : TargetDatabase.rows("connection"))
      {
         list.add(row[0]);
      }
      return list.toArray(new String[0]);
   }

   public void setOutputDirectory(String outputDirectory)
   {
      this.outputDirectory = outputDirectory;
   }

   public void createConfiguration(String fileName)
   {
      if (connection == null || boardDevice == null)
      {
         throw new IllegalStateException("The connection and the board or device must be set.");
      }
      String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<configurations>\n    <configuration connection=\""
            + connection + "\" device=\"" + boardDevice + "\"/>\n</configurations>\n";
      try
      {
         Files.writeString(new File(outputDirectory, fileName).toPath(), xml);
      }
      catch (IOException e)
      {
         throw new UncheckedIOException(e);
      }
   }
}
