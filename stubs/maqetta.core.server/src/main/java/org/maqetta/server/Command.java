// Stand-in for Maqetta's org.maqetta.server.Command (the base class of a server command that
// Maqetta's command servlet runs by name): only the members GUI Composer's commands use.
package org.maqetta.server;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.davinci.server.user.IUser;

public abstract class Command
{
   protected String responseString;
   protected String errorString;

   public void init()
   {
      responseString = null;
      errorString = null;
   }

   public abstract void handleCommand(HttpServletRequest req, HttpServletResponse resp, IUser user)
      throws IOException;

   public String getResponse()
   {
      return responseString;
   }
}
