/*
 * Drives BindingManager.INSTANCE against the test workspace and reads back the page's JSON file.
 * Bindings are added, moved to another widget, removed option by option and then by widget.
 * Binding files are created and deleted along with their pages and projects.
 */
package com.ti.ccstudio.gui.composer.internal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The designer's bindings ($TI_bindProperty and the others) kept in <workspace>/<project>/<page>.json. */
public class BindingManagerDesignerTest
{
   private static final String PAGE = "p1/app.html";
   /**
    * A singleton shared across tests; each test works in its own project folder, so their files do
    * not collide.
    */
   private final BindingManager bm = BindingManager.INSTANCE;

   private JSONArray bindings(File ws) throws Exception
   {
      // A page's bindings live in the file named after the page, with .html replaced by .json.
      return new JSONObject(Files.readString(new File(ws, "p1/app.json").toPath())).getJSONArray("widgetBindings");
   }

   @Test
   public void bindingsAreKeptInThePageJsonFile() throws Exception
   {
      File ws = DesignerTestPlugin.start();
      new File(ws, "p1").mkdirs();
      bm.bindProperty(PAGE, "w1", "gc.dijit.ScalarLineGraph", "value", "{\"serverBindName\":\"x\",\"dataType\":\"Number\"}");
      bm.bindProperty(PAGE, "w3", "gc.dijit.Label", "label", "{\"serverBindName\":\"y\"}");
      // the line graph also gets its update trigger
      assertEquals(3, bindings(ws).length());
      assertEquals("$refresh_id", bm.getPropertyBinding(PAGE, "w1", "updateTrigger"));
      // Index 0 is w1's value binding, the first one added, with its dataType option kept.
      assertEquals("Number", bindings(ws).getJSONObject(0).getJSONObject("options").getString("dataType"));

      // Moves every binding of w1 onto w2 and leaves w1 with none; an absent binding reads as ''.
      bm.rebaseAllWidgetBindings(PAGE, "w2", "w1");
      assertEquals("", bm.getPropertyBinding(PAGE, "w1", "value"));
      assertEquals("x", bm.getPropertyBinding(PAGE, "w2", "value"));

      // without its bind name the binding stays while it has options, and goes with the last one
      bm.unbindProperty(PAGE, "w2", "gc.dijit.ScalarLineGraph", "value", "{\"serverBindName\":\"\"}");
      assertEquals("", bm.getPropertyBinding(PAGE, "w2", "value"));
      assertEquals(3, bindings(ws).length());
      bm.unbindProperty(PAGE, "w2", "gc.dijit.ScalarLineGraph", "value", "{\"dataType\":\"\"}");
      // Clearing dataType removed the last option, so the entry went and the count dropped from 3
      // to 2.
      assertEquals(2, bindings(ws).length());

      bm.removeAllWidgetBindings(PAGE, "w2");
      // What remains is w3's label binding.
      assertEquals(1, bindings(ws).length());
      // getBindingJsonString gives the same bindings as the file on disk.
      assertEquals(bindings(ws).toString(), new JSONObject(bm.getBindingJsonString(PAGE)).getJSONArray("widgetBindings").toString());
   }

   @Test
   public void bindingFilesFollowThePages() throws Exception
   {
      File ws = DesignerTestPlugin.start();
      new File(ws, "p4/sub").mkdirs();
      assertTrue(bm.createBindingFile("p4/sub/page.html"));
      // Binding a property on index.html creates index.json, which deleteAllBindingFromProject
      // later removes.
      bm.bindProperty("p4/index.html", "w", "gc.dijit.Label", "label", "{\"serverBindName\":\"z\"}");
      assertTrue(new File(ws, "p4/sub/page.json").isFile());
      assertTrue(bm.deleteBindingFile("p4/sub/page.html"));
      assertFalse(new File(ws, "p4/sub/page.json").exists());
      assertTrue(bm.deleteAllBindingFromProject("p4"));
      assertFalse(new File(ws, "p4/index.json").exists());
      assertEquals("", bm.getPropertyBinding("p4/index.html", "w", "label"));
   }
}
