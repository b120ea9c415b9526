// Stand-in for CCS scripting's com.ti.ccstudio.scripting.ui.UIScripting: opens views and editors for
// scripts and gives their script objects, made by the factories contributed to the extension point
// com.ti.ccstudio.ui.scriptingFactories; turns workbench errors into ScriptingExceptions.
// Call on the UI thread.
package com.ti.ccstudio.scripting.ui;

import com.ti.ccstudio.scripting.environment.ScriptingException;
import com.ti.ccstudio.scripting.gss.impl.WorkbenchWindow;
import com.ti.ccstudio.scripting.ui.view.IEditor;
import com.ti.ccstudio.scripting.ui.view.IView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class UIScripting
{
   /** Opens the editor of this id in the active window: the script object of the first factory that knows it. */
   public static IEditor openEditor(String id) throws ScriptingException
   {
      WorkbenchWindow window = new WorkbenchWindow(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
      for (IEditorFactory factory : factories("editorFactory", IEditorFactory.class))
      {
         IEditor editor = factory.createEditor(id, window);
         if (editor != null)
         {
            return editor;
         }
      }
      return null;
   }

   /** Shows the view of this id (and secondary id, or null) in the active window: its script object. */
   public static IView openView(String id, String secondaryId) throws ScriptingException
   {
      WorkbenchWindow window = new WorkbenchWindow(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
      try
      {
         IViewPart part = window.getPlatformWorkbenchWindow().getActivePage()
               .showView(id, secondaryId, IWorkbenchPage.VIEW_ACTIVATE);
         for (IViewFactory factory : factories("viewFactory", IViewFactory.class))
         {
            IView view = factory.createView(part, id, part.getTitle(), window);
            if (view != null)
            {
               return view;
            }
         }
      }
      catch (PartInitException e)
      {
         throwException(e);
      }
      return null;
   }

   public static void throwException(Exception e) throws ScriptingException
   {
      throw new ScriptingException(e.getMessage());
   }

   private static <T> List<T> factories(String kind, Class<T> type) throws ScriptingException
   {
      List<T> list = new ArrayList<T>();
      for (IConfigurationElement e : Platform.getExtensionRegistry()
            .getConfigurationElementsFor("com.ti.ccstudio.ui.scriptingFactories"))
      {
         try
         {
            if (e.getName().equals(kind))
            {
               list.add(type.cast(e.createExecutableExtension("class")));
            }
         }
         catch (CoreException ex)
         {
            throwException(ex);
         }
      }
      return list;
   }
}
