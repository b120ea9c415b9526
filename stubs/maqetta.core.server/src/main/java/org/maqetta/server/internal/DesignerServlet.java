// Stand-in for the Maqetta web designer's server side (its designer page at /maqetta, its workspace
// files and its command servlet): serves the designer page, the files of the Maqetta workspace under
// /maqetta/user/maqettaUser/ws/workspace/ (a folder answers the list of its files), and runs at
// /maqetta/cmd/<name> the command contributed by that name to maqetta.core.server.command.
package org.maqetta.server.internal;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.davinci.server.user.IUser;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.RegistryFactory;
import org.maqetta.server.Command;

public class DesignerServlet extends HttpServlet
{
   private static final String WORKSPACE = "/user/maqettaUser/ws/workspace/";

   // the single user of a local install: the stand-in reads the workspace from disk on each
   // request, so it holds no copy of it to rebuild
   private final IUser user = new IUser()
   {
      public void rebuildWorkspace()
      {
      }
   };

   @Override
   protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException
   {
      String path = req.getPathInfo() == null ? "/" : req.getPathInfo();
      resp.setCharacterEncoding("UTF-8");
      if (path.startsWith("/cmd/"))
      {
         runCommand(path.substring(5), req, resp);
      }
      else if (path.startsWith(WORKSPACE))
      {
         Path ws = new File(System.getProperty("maqetta.baseDirectory", ".")).toPath();
         Path file = ws.resolve(path.substring(WORKSPACE.length()));
         if (Files.isDirectory(file))
         {
            // the files of the folder, as a JSON array of paths relative to the workspace
            try (Stream<Path> files = Files.walk(file))
            {
               resp.setContentType("application/json");
               resp.getWriter().write(files.filter(Files::isRegularFile).map(f -> ws.relativize(f).toString())
                  .map(f -> "\"" + f.replace("\\", "\\\\").replace("\"", "\\\"") + "\"").sorted()
                  .collect(Collectors.joining(",", "[", "]")));
            }
         }
         else if (Files.isRegularFile(file))
         {
            resp.setContentType(getServletContext().getMimeType(file.getFileName().toString()));
            Files.copy(file, resp.getOutputStream());
         }
         else
         {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
         }
      }
      else
      {
         resp.setContentType("text/html");
         try (InputStream in = getClass().getResourceAsStream("/WebContents/designer.html"))
         {
            in.transferTo(resp.getOutputStream());
         }
      }
   }

   private void runCommand(String name, HttpServletRequest req, HttpServletResponse resp) throws IOException
   {
      for (IConfigurationElement element : RegistryFactory.getRegistry()
         .getConfigurationElementsFor("maqetta.core.server.command"))
      {
         if (name.equals(element.getAttribute("path")))
         {
            Command command;
            try
            {
               command = (Command)element.createExecutableExtension("class");
            }
            catch (CoreException e)
            {
               throw new IOException(e);
            }
            command.init();
            command.handleCommand(req, resp, user);
            resp.setContentType("text/plain");
            if (command.getResponse() != null)
            {
               resp.getWriter().write(command.getResponse());
            }
            return;
         }
      }
      resp.sendError(HttpServletResponse.SC_NOT_FOUND, "No command " + name);
   }
}
