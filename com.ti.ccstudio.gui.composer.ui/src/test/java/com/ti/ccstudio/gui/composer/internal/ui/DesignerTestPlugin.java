/*
 * Starts the UI plugin once per JVM, with its OSGi Bundle and BundleContext built as dynamic
 * proxies, and builds servlet requests the same way. Each proxy answers only the method names its
 * handler checks and returns null for the rest. proxy turns those nulls into defaults wherever the
 * method returns a primitive.
 */
package com.ti.ccstudio.gui.composer.internal.ui;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

/**
 * Starts GUIComposerUIPlugin in a plain JVM for the designer's tests: its bundle reads the module's
 * folder, its preferences stay in memory, and the Maqetta workspace is a temporary folder.
 */
public class DesignerTestPlugin
{
   /**
    * Set by the first start and never reset, so all tests in one JVM share a single workspace.
    */
   private static File ws;

   public static synchronized File start() throws Exception
   {
      if (ws == null)
      {
         ws = Files.createTempDirectory("gcws").toFile();
         // Set before the plugin starts, so the workspace path is already in place when start
         // runs.
         System.setProperty("GUIComposerWS", ws.getPath());
         // getEntry resolves the given path against the working directory, getVersion and
         // getSymbolicName give fixed values, and every other method gets null.
         Bundle bundle = proxy(Bundle.class, (p, m, a) -> m.getName().equals("getEntry")
            ? new File((String)a[0]).toURI().toURL() : m.getName().equals("getVersion")
            ? new Version("1.0.0.test") : m.getName().equals("getSymbolicName") ? GUIComposerUIPlugin.PLUGIN_ID : null);
         // A PreferenceStore made without a file name keeps its values in memory only.
         IPreferenceStore store = new PreferenceStore();
         new GUIComposerUIPlugin()
         {
            @Override
            public IPreferenceStore getPreferenceStore()
            {
               return store;
            }
         }.start(proxy(BundleContext.class, (p, m, a) -> m.getName().equals("getBundle") ? bundle : null));
      }
      return ws;
   }

   /** a request with the given parameters (name, value, name, value, ...) */
   public static HttpServletRequest request(String... parameters)
   {
      Map<String, String> map = new HashMap<>();
      for (int i = 0; i < parameters.length; i += 2)
      {
         map.put(parameters[i], parameters[i + 1]);
      }
      return proxy(HttpServletRequest.class, (p, m, a) -> m.getName().equals("getParameter") ? map.get(a[0]) : null);
   }

   @SuppressWarnings("unchecked")
   private static <T> T proxy(Class<T> type, InvocationHandler handler)
   {
      return (T)Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
         Object result = handler.invoke(p, m, a);
         Class<?> r = m.getReturnType();
         // A null for a primitive return becomes a default: false for boolean, 0L for long, and an
         // int 0 otherwise. So equals on a proxy gives false and hashCode gives 0.
         return result != null || !r.isPrimitive() ? result : r == boolean.class ? false : r == long.class ? 0L : 0;
      });
   }
}
