// Stand-in for CCS system setup's com.ti.ccstudio.system.setup.SystemSetupWriter: here only its
// items (a connection, board, device or configuration of the target database) and their lists.
package com.ti.ccstudio.system.setup;

import java.util.ArrayList;
import java.util.List;

public class SystemSetupWriter
{
   public static class SetupItem
   {
      public String name;
      /** the type of a connection, null for the others */
      public String connectionType;

      SetupItem(String name, String connectionType)
      {
         this.name = name;
         this.connectionType = connectionType;
      }
   }

   public static class SetupItems
   {
      private final List<SetupItem> components = new ArrayList<SetupItem>();

      public List<SetupItem> getComponents()
      {
         return components;
      }
   }
}
