/*
 * Drives the program model end to end against a simulated CPU. setUp writes a small C program and
 * a script into a temporary folder, loads the program on the target, builds a Backplane, and then
 * starts and activates a debug session. Each test reads, writes and runs binds through that
 * backplane. Every bind access goes to the backplane's realm through onRealm; expect polls a bind
 * until its text matches, and run waits for an action's callback. ProgramModelCCSTest imports
 * these static helpers as well.
 */
package com.ti.binding.program.internal;

import static org.junit.Assert.*;

import com.ti.backplane.bind.IBindAction;
import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.bind.Backplane;
import com.ti.backplane.internal.model.BackplaneModel;
import com.ti.backplane.internal.update.UpdateManager;
import com.ti.binding.program.internal.ds.DSScriptExecutor;
import com.ti.binding.program.internal.model.ProgramModel;
import com.ti.debug.engine.sim.SimTarget;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/** The program model through a Backplane holding 'backplane' and 'pm' (the default model, as the web
 * server's WebBindingRegistry makes it), on a simulated target loaded with a test program. */
public class ProgramModelTest
{
   /**
    * Globals the tests read. s is a struct, names holds a null pointer, and gp points so that
    * reading its second row fails; these give the error cases in reportsErrors.
    */
   public static final String PROGRAM = "int counter = 42;\ndouble temp = 21.5;\nint arr[4] = {1, 2, 3, 4};\n"
         + "int m[2][3] = {{1, 2, 3}, {4, 5, 6}};\nchar name[16] = \"hello\";\nchar *msg = \"hi\";\n"
         + "struct point { int x; int y; } s = {1, 2};\nint level = 3;\nint preset = 0;\nchar *names[2] = {\"ab\", 0};\n"
         + "struct grid { int a[2][3]; } *gp = 0x10ff8;\n";
   /**
    * Context name under which the simulated CPU is created and its session is reported;
    * debugContexts expects it back as the only cpu.
    */
   static final String CPU = "XDS110_0/CPU1";
   /**
    * Set once in setUp and shared by every test, so values written by one test (counter, level,
    * the refresh interval) are still there for tests that run later.
    */
   static Backplane bp;
   static SimTarget target;
   static File app;

   @BeforeClass
   public static void setUp() throws Exception
   {
      app = Files.createTempDirectory("app").toFile();
      Files.writeString(new File(app, "program.c").toPath(), PROGRAM);
      Files.writeString(new File(app, "dsScript.js").toPath(), "function add(a, b)\n{\n   return a + b;\n}\n");
      target = new SimTarget(CPU);
      target.loadProgram(new File(app, "program.c").getPath());
      bp = backplane(app);
      // Starting and then activating the session is what makes CPU the active context;
      // debugContexts expects it as $active_context_name.
      DSSessionManager.getInstance().fireSessionStarted(target, CPU);
      DSSessionManager.getInstance().fireSessionActivated(target, CPU);
   }

   /** A backplane with the 'backplane' and 'pm' models whose app paths resolve to the folder. */
   public static Backplane backplane(File folder)
   {
      Backplane b = new Backplane();
      // Every app path resolves to this one folder whatever its text, including the '/gc/app'
      // passed to $execute.
      b.setFileLocationResolver(path -> folder.getPath());
      b.addModel("backplane", new BackplaneModel());
      b.addModel("pm", new ProgramModel());
      // With 'pm' as default, a bare name such as 'counter' reaches the same model as the
      // qualified form 'pm.temp'.
      b.setDefaultModel("pm");
      return b;
   }

   /**
    * Runs code on the backplane's realm thread, as every bind access here does, and blocks up to 5
    * seconds for its result. A timeout throws TimeoutException, and an exception thrown by code
    * arrives wrapped in ExecutionException.
    */
   public static <T> T onRealm(Backplane b, Callable<T> code) throws Exception
   {
      FutureTask<T> f = new FutureTask<T>(code);
      b.getRealm().asyncExec(f);
      return f.get(5, TimeUnit.SECONDS);
   }

   public static Object value(Backplane b, String uri) throws Exception
   {
      return onRealm(b, () -> ((IBindValue)b.getBinding(uri)).getValue());
   }

   public static void set(Backplane b, String uri, Object value) throws Exception
   {
      onRealm(b, () ->
      {
         ((IBindValue)b.getBinding(uri)).setValue(value, null);
         return null;
      });
   }

   /**
    * Turns a value into the text that expect compares. A Collection becomes an array, and arrays
    * go through deepToString, so nested int arrays print as [[1, 2, 3], [4, 5, 6]]. Anything else,
    * null included, goes through String.valueOf.
    */
   static String str(Object v)
   {
      return v instanceof Collection ? str(((Collection<?>)v).toArray())
            : v instanceof Object[] ? Arrays.deepToString((Object[])v) : String.valueOf(v);
   }

   /** Waits until the bind's value (its status message, if it has one) reads as expected. */
   public static void expect(Backplane b, String uri, String expected) throws Exception
   {
      String actual = null;
      // Up to 100 tries 50 ms apart, about five seconds plus realm time, because reads complete
      // asynchronously. When the tries run out, assertEquals reports the last text read.
      for (int i = 0; i < 100 && !expected.equals(actual); i++)
      {
         actual = onRealm(b, () ->
         {
            IBindValue bind = (IBindValue)b.getBinding(uri);
            Object v = bind.getValue();
            IStatus s = bind.getStatus();
            // A status takes precedence over the value, which is how the error binds are checked
            // by their message.
            return s != null ? s.getMessage() : str(v);
         });
         Thread.sleep(50);
      }
      assertEquals(uri, expected, actual);
   }

   static void expect(String uri, String expected) throws Exception
   {
      expect(bp, uri, expected);
   }

   /** Runs an action bind; gives its status message, or its result. */
   public static String run(Backplane b, String action, Object... params) throws Exception
   {
      // params alternate name and value, so ("func", "add", "params", list) gives {func=add,
      // params=list}; an odd count throws ArrayIndexOutOfBoundsException.
      HashMap<String, Object> map = new HashMap<String, Object>();
      for (int i = 0; i < params.length; i += 2)
      {
         map.put((String)params[i], params[i + 1]);
      }
      CompletableFuture<String> done = new CompletableFuture<String>();
      onRealm(b, () ->
      {
         ((IBindAction)b.getBinding(action)).run(map, (s, r) -> done.complete(s != null ? s.getMessage() : str(r)));
         return null;
      });
      return done.get(10, TimeUnit.SECONDS);
   }

   @Test
   public void readsAndWritesVariables() throws Exception
   {
      expect("counter", "42");
      expect("pm.temp", "21.5");
      expect("arr", "[1, 2, 3, 4]");
      expect("m", "[[1, 2, 3], [4, 5, 6]]");
      expect("name", "hello");
      expect("msg", "hi");
      set(bp, "counter", 7);
      // The write through the bare name is read back through the cpus[0] path; both name the same
      // target variable.
      expect("cpus[0]['counter']", "7");
   }

   @Test
   public void writesBeforeReading() throws Exception
   {
      set(backplane(app), "preset", 5);
      expect("preset", "5");
   }

   @Test
   public void writesAValueSetWhileReading() throws Exception
   {
      // A one-element array, so the anonymous class can count the writes.
      int[] writes = {0};
      DebugTargetCache cache = new DebugTargetCache(null, new IDSDataBind()
      {
         public void writeValue() { writes[0]++; }
         public void readValue() {}
         public boolean cancel() { return false; }
         public void assingAfterReadCompleted(Object result) {}
         public String getExpression() { return "counter"; }
      }, null, false, false)
      {
         protected IDebugContext getDebugContext() { return null; }
      };
      // Starts a read, sets a value while that read is pending, then completes the read with 42;
      // exactly one write is expected to follow.
      cache.forceUpdate();
      cache.onSetValue();
      cache.onDone(42L, null, false);
      assertEquals(1, writes[0]);
   }

   @Test
   public void debugContexts() throws Exception
   {
      expect("cpus", "[" + CPU + "]");
      expect("cpus[0]", CPU);
      expect("$cpu_names", "[" + CPU + "]");
      expect("$active_context_name", CPU);
      expect("cpus[0]['$enabled']", "true");
      // '*msg' is the first char of "hi", which reads as its ASCII code 104.
      expect("evaluate['*msg']", "104");
   }

   @Test
   public void refreshesWhileTheTargetRuns() throws Exception
   {
      Backplane page2 = backplane(app);
      // Reading first makes page2's interval bind exist, so it has to follow the change made
      // through bp.
      value(page2, "$refresh_interval");
      int[] changes = {0};
      UpdateManager.getInstance().addRefreshIntervalChangeListener(() -> changes[0]++);
      set(bp, "$refresh_interval", 500L);
      assertEquals(500, UpdateManager.getInstance().getRefreshInterval());
      expect(page2, "$refresh_interval", "500");
      // the binds' echoes of the new interval don't set it again
      assertEquals(1, changes[0]);
      // Enables continuous updater "1" so binds keep refreshing. $refresh_id is taken before the
      // target runs and must grow after a write made while it runs.
      UpdateManager.getInstance().getContinuousUpdator("1").enable(true);
      expect("level", "3");
      long id = (Long)value(bp, "$refresh_id");
      expect("cpus[0]['level']", "3");
      target.run();
      set(bp, "cpus[0]['level']", 9);
      expect("level", "9");
      assertTrue((Long)value(bp, "$refresh_id") > id);
      target.halt();
   }

   @Test
   public void listsDevicesAndConnections() throws Exception
   {
      set(bp, "$target.device_filter", ".*F2837.*");
      expect("$target.devices", "[TMS320F28379D, LAUNCHXL-F28379D]");
      set(bp, "$init.device", "MSP430F5529");
      expect("$target.connections", "[Texas Instruments XDS110 USB Debug Probe, UARTConnection]");
   }

   @Test
   public void executesAScriptFunction() throws Exception
   {
      // add(2, 3) comes back through str as 5.0, a floating-point number.
      assertEquals("5.0", run(bp, "$execute", "appPath", "/gc/app", "func", "add", "params", new ArrayList<Object>(Arrays.asList(2, 3))));
   }

   @Test
   public void runsAScriptGivenAsText() throws Exception
   {
      Object[] result = new Object[1];
      // A null return means success; the script's value lands in result[0], and its messages are
      // dropped.
      assertNull(new DSScriptExecutor().run(new DSScriptInfo("importPackage(java.io);\nnew File('a/b.txt').getName()", null),
            message -> {}, result));
      assertEquals("b.txt", result[0]);
   }

   @Test
   public void reportsAScriptFileThatCannotBeRead() throws Exception
   {
      File latin1 = Files.createTempDirectory("app").toFile();
      // The é is written as a single ISO-8859-1 byte, which is not valid UTF-8, and the run is
      // expected to report the file instead of calling add.
      Files.write(new File(latin1, "dsScript.js").toPath(), "// caf\u00e9\nfunction add(a, b)\n{\n   return a + b;\n}\n".getBytes("ISO-8859-1"));
      assertTrue(run(backplane(latin1), "$execute", "appPath", "/gc/app", "func", "add").startsWith("The file "));
   }

   @Test
   public void reportsErrors() throws Exception
   {
      expect("nosuch", "identifier not found: nosuch");
      // s is a struct, which the model turns down.
      expect("s", "Only global variables or arrays are allowed.");
      // a row of a 2-D array out of the target's memory, a null string in an array of strings
      expect("evaluate['gp->a']", "Cannot access memory at 0x11004");
      // names[1] is 0, so reading its string fails at address 0x0.
      expect("names", "Read Target String failed! Error:Cannot access memory at 0x0");
      // dsScript.js defines only add, so 'go' is not found.
      assertTrue(run(bp, "$execute", "appPath", "/gc/app", "func", "go").startsWith("The function 'go' cannot be found"));
   }
}
