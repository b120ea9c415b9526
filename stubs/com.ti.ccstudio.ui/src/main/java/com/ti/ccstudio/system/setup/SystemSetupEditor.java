// Stand-in for CCS system setup's com.ti.ccstudio.system.setup.SystemSetupEditor: lists the
// connections, boards, devices and configurations of the target database (the Debug Server
// stand-in's data file, read through com.ti.debug.engine.scripting.TargetDatabase) and reads the
// connection and the board or device of a target configuration (.ccxml).
package com.ti.ccstudio.system.setup;

import com.ti.ccstudio.system.setup.SystemSetupWriter.SetupItem;
import com.ti.ccstudio.system.setup.SystemSetupWriter.SetupItems;
import com.ti.debug.engine.scripting.TargetDatabase;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

public class SystemSetupEditor
{
   /** a property of the loaded configuration */
   public static class AbstractProperty
   {
      public final String id;

      AbstractProperty(String id)
      {
         this.id = id;
      }
   }

   private final Map<String, String> properties = new LinkedHashMap<String, String>();

   public void setInstallDirectory(String dir)
   {
   }

   public void setUserDirectory(String dir)
   {
   }

   private static SetupItems items(String kind)
   {
      SetupItems items = new SetupItems();
      for (String[] row : TargetDatabase.rows(kind))
      {
         items.getComponents().add(new SetupItem(row[0], kind.equals("connection") ? row[1] : null));
      }
      return items;
   }

   public SetupItems getListOfConnections()
   {
      return items("connection");
   }

   public SetupItems getListOfBoards()
   {
      return items("board");
   }

   public SetupItems getListOfDevices()
   {
      return items("device");
   }

   public SetupItems getListOfConfigurations()
   {
      return items("configuration");
   }

   /** the connections that work with the board or device */
   public List<SetupItem> getFilteredListOfConnections(SetupItem boardOrDevice)
   {
      List<SetupItem> list = new ArrayList<SetupItem>();
      for (String kind : new String[] {"device", "board"})
      {
         for (String[] row : TargetDatabase.rows(kind))
         {
            if (row[0].equals(boardOrDevice.name))
            {
               for (SetupItem c : getListOfConnections().getComponents())
               {
                  if (Arrays.asList(row[2].split("\\s*,\\s*")).contains(c.name))
                  {
                     list.add(c);
                  }
               }
               return list;
            }
         }
      }
      return list;
   }

   /** the boards and devices that work with the connection (of that name) */
   public List<SetupItem> getBoardsAndDevices(SetupItem parent, String connectionType, String connectionName)
   {
      List<SetupItem> list = new ArrayList<SetupItem>();
      for (String kind : new String[] {"board", "device"})
      {
         for (String[] row : TargetDatabase.rows(kind))
         {
            if (Arrays.asList(row[2].split("\\s*,\\s*")).contains(connectionName))
            {
               list.add(new SetupItem(row[0], null));
            }
         }
      }
      return list;
   }

   /** reads a target configuration: its connection and its board or device */
   public void load(InputStream in, String fileName) throws HardwareDbException
   {
      try
      {
         Element c = (Element)DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
               .getElementsByTagName("configuration").item(0);
         properties.clear();
         properties.put("connection", c.getAttribute("connection"));
         properties.put("device", c.getAttribute("device"));
      }
      catch (Exception e)
      {
         throw new HardwareDbException("Cannot read " + fileName, e);
      }
   }

   /** the connection, then the board or device, of the loaded configuration */
   public ArrayList<AbstractProperty> getBasicProperties()
   {
      ArrayList<AbstractProperty> list = new ArrayList<AbstractProperty>();
      for (String id : properties.keySet())
      {
         list.add(new AbstractProperty(id));
      }
      return list;
   }

   public Object getProperty(String id)
   {
      return properties.get(id);
   }
}
