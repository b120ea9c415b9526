/*
 * Exercises the backplane end to end. A small model serves fixed values and a provider bind;
 * expressions are bound through a Backplane with the 'value:' prefix, then read and written back.
 * The converter, two-way binder, continuous updater, stock backplane model and options-file reader
 * are also checked directly. Binds must be used on the model thread, so most tests run through
 * onRealm, which waits for the body and rethrows its failure on the test thread. Each test builds
 * its own Backplane, so values written in one test are not seen in another.
 */
package com.ti.backplane.internal.bind;

import static org.junit.Assert.*;

import com.ti.backplane.bind.AbstractBindFactory;
import com.ti.backplane.bind.AbstractBindValue;
import com.ti.backplane.bind.IBind;
import com.ti.backplane.bind.IBindProvider;
import com.ti.backplane.bind.IBindValue;
import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.OptionsFileReader;
import com.ti.backplane.internal.dataconversion.DataConverter;
import com.ti.backplane.internal.datatypes.FormattedString;
import com.ti.backplane.internal.datatypes.QValue;
import com.ti.backplane.internal.datatypes.TypeSafeArray;
import com.ti.backplane.internal.model.BackplaneModel;
import com.ti.backplane.internal.update.ContinuousUpdator;
import com.ti.backplane.internal.update.IUpdateCompletedCallback;
import com.ti.backplane.internal.update.IUpdateListener;
import com.ti.backplane.internal.update.UpdateManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Tests of the backplane, through the Backplane and the real binds. */
public class BackplaneTest
{
   /** A model holding a = 5, b = 2, arr = [10, 20, 30], raw = 50, ts = [1, 2] and p, which provides its binds. */
   static class TestModel extends AbstractBindFactory
   {
      /**
       * Each value is read once when its bind is created; putting into the map afterwards changes
       * no existing bind.
       */
      HashMap<String, Object> values = new HashMap<String, Object>();

      TestModel()
      {
         values.put("a", 5);
         values.put("b", 2);
         values.put("arr", new Object[] { 10, 20, 30 });
         values.put("raw", 50);
         values.put("ts", new TypeSafeArray<Number>(new Number[] { 1, 2 }, Number.class));
      }

      protected IBind createNewBind(String name)
      {
         // 'p' gets the provider bind; any other name, known or not, gets a plain bind holding the
         // map's value, null for an unknown name.
         if (name.equals("p"))
            return new ProviderBind(this);
         return new AbstractBindValue(this, values.get(name));
      }
   }

   /** A bind that provides the binds of its model, as a structure does. */
   static class ProviderBind extends AbstractBindValue implements IBindProvider
   {
      TestModel model;

      ProviderBind(TestModel model)
      {
         super(model, "p");
         this.model = model;
      }

      public IBind getBinding(String name)
      {
         // Delegates to the model, so the write through 'p['a']' in the writes test is read back
         // as 'a'.
         return model.getBinding(name);
      }

      public void dispose()
      {
      }
   }

   /** Runs the code on the model thread (binds assert it) and rethrows its failure. */
   static void onRealm(Runnable code) throws Throwable
   {
      // One-element arrays let the lambda, which may capture only effectively final locals, hand
      // back its failure.
      final Throwable[] failure = new Throwable[1];
      final CountDownLatch done = new CountDownLatch(1);
      DefaultRealm.getInstance().asyncExec(() -> {
         try
         {
            code.run();
         }
         catch (Throwable t)
         {
            failure[0] = t;
         }
         // Counted down after the catch, so the latch opens whether the code passed or threw.
         done.countDown();
      });
      // A body still running after 5 seconds fails the test instead of hanging it; the failure is
      // read only after await, which orders it after the write on the model thread.
      assertTrue(done.await(5, TimeUnit.SECONDS));
      if (failure[0] != null)
         throw failure[0];
   }

   static Backplane backplane()
   {
      Backplane backplane = new Backplane();
      // The only model, named 'm'; the tests read its values both bare, as 'a', and qualified, as
      // 'm.a'.
      backplane.addModel("m", new TestModel());
      return backplane;
   }

   static Object value(Backplane backplane, String expression)
   {
      // 'value:' is the protocol that parseUri strips before parsing the expression.
      return ((IBindValue) backplane.getBinding("value:" + expression)).getValue();
   }

   @Test
   public void expressions() throws Throwable
   {
      final File file = File.createTempFile("app", ".txt");
      file.deleteOnExit();
      onRealm(() -> {
         Backplane bp = backplane();
         // Relative paths resolve beside the temp file, so exists finds its name but not the name
         // with an extra x.
         bp.setFileLocationResolver(path -> new File(file.getParent(), path).getPath());
         assertEquals(Boolean.TRUE, value(bp, "exists('" + file.getName() + "')"));
         assertEquals(Boolean.FALSE, value(bp, "exists('" + file.getName() + "x')"));
         // Multiplication binds tighter, and with the literal 2 read as a Long, b * 2 is Long 4,
         // so 5 + 4 is Long 9.
         assertEquals(9L, value(bp, "a + b * 2"));
         // Both operands are Integer, so the quotient stays Integer and truncates: 5 / 2 is 2.
         assertEquals(2, value(bp, "a / b"));
         assertEquals(3L, value(bp, "(a - b) * (4 - 3)"));
         // The '-' after '*' is unary because it follows an operator character, and '-' splits at
         // its last occurrence: (5 - (2 * -4)) - 16 = 13 - 16 = -3.
         assertEquals(-3L, value(bp, "a - b * -4 - 16"));
         assertEquals("hi", value(bp, "a == 5 ? 'hi' : 'lo'"));
         // 'm.a' reads the same value through the model name, so != is false and 'lo' is chosen.
         assertEquals("lo", value(bp, "m.a != 5 ? 'hi' : 'lo'"));
         assertEquals(-1L, value(bp, "~0"));
         assertEquals(20, value(bp, "arr[1]"));
         // The index is itself an expression: a - 3 is 2, selecting the third element, 30.
         assertEquals(30, value(bp, "arr[a - 3]"));
         ((IBindValue) bp.getBinding("value:arr[1]")).setValue(21, null);
         // The write through 'arr[1]' above is seen by a newly parsed 'arr[1]'.
         assertEquals(21, value(bp, "arr[1]"));
         Object array = value(bp, "{1;2;3}");
         // The array literal's items are Long, so the converter yields the list 1L, 2L, 3L.
         assertEquals(Arrays.asList(1L, 2L, 3L),
            new DataConverter().convert(array.getClass(), ArrayList.class, array, null, new IStatus[1]));
         // A literal can be indexed directly; its item is Long 20, unlike arr[1], which returns
         // the Integer stored in the model.
         assertEquals(20L, value(bp, "{10;20;30}[1]"));
         assertEquals(31, value(bp, "0x1F"));
         // Hex literals read as Integer, with a leading zero allowed: 0x0FF is 255.
         assertEquals(255, value(bp, "0x0FF"));
         assertEquals(Boolean.TRUE, value(bp, "true && !false"));

         // Q(raw, 4) scales raw by 1/16: 50 / 16 = 3.125.
         IBindValue q = (IBindValue) bp.getBinding("value:Q(raw, 4)");
         assertEquals(3.125, q.getValue());
         q.setValue(3.125, null);
         // Writing 3.125 back multiplies by 16 and stores 50, now as a Long.
         assertEquals(50L, value(bp, "raw"));
      });
   }

   @Test
   public void writes() throws Throwable
   {
      onRealm(() -> {
         Backplane bp = backplane();
         final ArrayList<IStatus> done = new ArrayList<IStatus>();
         IBindValue q = (IBindValue) bp.getBinding("value:Q(raw, 4)");
         q.setValue(-0.1, null);
         // -0.1 times 16 is -1.6, stored as -2, so the write does not truncate toward zero, which
         // would give -1.
         assertEquals(-2L, value(bp, "raw"));
         q.setValue("abc", done::add);
         // Text that is no number reaches the callback as a non-null status.
         assertNotNull(done.get(0));
         done.clear();
         ((IBindValue) bp.getBinding("value:~a")).setValue(2.5, done::add);
         assertEquals(5, value(bp, "a"));
         // NOT has only an integer form, so writing 2.5 through '~a' leaves a at 5 and reports an
         // error status.
         assertNotNull(done.get(0));
         done.clear();
         ((IBindValue) bp.getBinding("value:p['a']")).setValue(6, done::add);
         assertEquals(6, value(bp, "a"));
         // The write through the provider bind calls its callback exactly once.
         assertEquals(1, done.size());
         ((IBindValue) bp.getBinding("value:ts[1]")).setValue(7, null);
         // Element writes work on a TypeSafeArray as well as on an Object[].
         assertEquals(7, value(bp, "ts[1]"));
      });
   }

   @Test
   public void parseErrors() throws Throwable
   {
      onRealm(() -> {
         Backplane bp = backplane();
         // '#' is no operator, so parsing stops after 'a' and the message quotes the rest, "# b".
         assertTrue(message(bp, "a # b").contains("# b"));
         assertTrue(message(bp, "(a + b").contains("')' closing parenthesis"));
         assertTrue(message(bp, "arr[1").contains("']' closing bracket"));
         // An empty expression is rejected by parseExpression before any operator is tried.
         assertEquals("Empty param", message(bp, ""));
         ((IBindValue) bp.getBinding("value:b")).setValue(0, null);
         IBindValue quotient = (IBindValue) bp.getBinding("value:a / b");
         assertNull(quotient.getValue());
         // With b at 0 the integer division throws, so the value is null and the status carries
         // the "/ by zero" message.
         assertTrue(quotient.getStatus().getMessage().contains("by zero"));
         ((IBindValue) bp.getBinding("value:b")).setValue(2, null);
         assertEquals(2, quotient.getValue());
         // Setting b back to 2 gives the same bind a value again and clears its status.
         assertNull(quotient.getStatus());
      });
   }

   static String message(Backplane backplane, String expression)
   {
      IBindValue binding = (IBindValue) backplane.getBinding("value:" + expression);
      return binding.getStatus().getMessage();
   }

   @Test
   public void conversion()
   {
      IStatus[] status = new IStatus[1];
      // Hex text converts to Integer: 0x1F is 31.
      assertEquals(31, new DataConverter().convert(String.class, Integer.class, "0x1F", null, status));
      QValue q = new QValue();
      q.setQ(4);
      // 50 in Q4 is 50 / 16 = 3.125.
      assertEquals("3.125", new DataConverter().convert(Long.class, QValue.class, 50L, q, status).toString());
      Object formatted = new DataConverter().convert(Integer.class, FormattedString.class, 255,
         new FormattedString("", "0x%04X"), status);
      // The format pattern is applied: 255 as %04X is 00FF after the 0x prefix.
      assertEquals("0x00FF", formatted.toString());
      assertEquals(Arrays.asList(1L, 2L), new DataConverter().convert(String.class, ArrayList.class, "[1, 2]", null, status));
      assertEquals(Arrays.asList(), new DataConverter().convert(String.class, ArrayList.class, "[]", null, status));
      // Both list conversions succeeded, so the shared status is still null here.
      assertNull(status[0]);
      assertNull(new DataConverter().convert(String.class, Boolean.class, "TRUE", null, status));
      // 'TRUE' in capitals does not convert, giving null and an error status.
      assertNotNull(status[0]);
   }

   @Test
   public void twoWayBinding() throws Throwable
   {
      onRealm(() -> {
         AbstractBindValue model = new AbstractBindValue(null, 5);
         AbstractBindValue target = new AbstractBindValue(null, null, String.class);
         DefaultBinder binder = new DefaultBinder();
         binder.bind(target, model, true, true);
         // The value 5 is converted to the target's String type when the two are bound.
         assertEquals("5", target.getValue());
         target.setValue("42", null);
         assertEquals(42, model.getValue());
         target.setValue("abc", null);
         assertEquals(42, model.getValue());
         // The failed conversion of "abc" leaves the model at 42 and puts the error status on the
         // model.
         assertNotNull(model.getStatus());

         AbstractBindValue later = new AbstractBindValue(null, null, String.class);
         binder.bind(later, model, true, false);
         model.setValue(7, null);
         // Bound with false as the last argument, this target is not updated by the model's change
         // until synchEnabledState is called.
         assertNull(later.getValue());
         binder.synchEnabledState();
         assertEquals("7", later.getValue());
         binder.unbindAll();
         target.setValue("9", null);
         // After unbindAll, writes to the target no longer reach the model.
         assertEquals(7, model.getValue());
      });
   }

   @Test
   public void refresh() throws Exception
   {
      ContinuousUpdator updator = UpdateManager.getInstance().getContinuousUpdator("test");
      final ArrayList<IUpdateCompletedCallback> calls = new ArrayList<IUpdateCompletedCallback>();
      // The listener only records its callback, leaving the round unfinished until done is called.
      IUpdateListener listener = callback -> {
         synchronized (calls)
         {
            calls.add(callback);
         }
      };
      updator.enable(true);
      updator.addUpdateListener(listener, true);
      assertTrue(callsReach(calls, 1));
      // the next round waits until the listener reports it is done
      Thread.sleep(3 * UpdateManager.getInstance().getRefreshInterval());
      // Three refresh intervals are long enough that a round not waiting for done would have shown
      // up as extra calls.
      synchronized (calls)
      {
         assertEquals(1, calls.size());
         calls.get(0).done();
      }
      // Calling done above lets the updater start a second round.
      assertTrue(callsReach(calls, 2));
      updator.removeUpdateListener(listener);
   }

   @Test
   public void refreshRestart() throws Exception
   {
      ContinuousUpdator updator = UpdateManager.getInstance().getContinuousUpdator("restart");
      // A set of the threads that ran the listener, so repeated rounds on one thread count once.
      final HashSet<Thread> threads = new HashSet<Thread>();
      IUpdateListener listener = callback -> {
         synchronized (threads)
         {
            threads.add(Thread.currentThread());
         }
         // Each round finishes at once, so rounds keep coming on the thread that goes on.
         callback.done();
      };
      updator.enable(true);
      updator.addUpdateListener(listener, true);
      // stopped and started again before the first thread wakes: one thread goes on
      updator.removeUpdateListener(listener);
      updator.addUpdateListener(listener, true);
      Thread.sleep(5 * UpdateManager.getInstance().getRefreshInterval());
      int alive = 0;
      synchronized (threads)
      {
         for (Thread thread : threads)
            alive += thread.isAlive() ? 1 : 0;
      }
      updator.removeUpdateListener(listener);
      // After five intervals exactly one of the threads that ran the listener is still alive.
      assertEquals(1, alive);
   }

   static boolean callsReach(ArrayList<?> calls, int count) throws InterruptedException
   {
      // Polls up to 100 times, sleeping 50 ms after each miss, so it gives up after about 5
      // seconds.
      for (int i = 0; i < 100; i++, Thread.sleep(50))
      {
         synchronized (calls)
         {
            // At least rather than exactly, so extra calls still count as reached.
            if (calls.size() >= count)
               return true;
         }
      }
      return false;
   }

   @Test
   public void backplaneModel() throws Throwable
   {
      final Backplane bp = new Backplane();
      final BackplaneModel model = new BackplaneModel();
      onRealm(() -> {
         bp.addModel("backplane", model);
         bp.addModel("m", new TestModel());
         IBindValue defaultModel = (IBindValue) bp.getBinding("value:backplane.$default_model");
         // The backplane model was added first and is reported as the default model.
         assertEquals("backplane", defaultModel.getValue());
         defaultModel.setValue("m", null);
         assertEquals("m", bp.getDefaultModel());
         defaultModel.setValue(1, null);
         // Writing the integer 1 is not accepted as a model name and leaves an error status.
         assertNotNull(defaultModel.getStatus());
         // set before the stock bind exists
         model.setCriticalError("failed");
      });
      // A second onRealm run: the stock bind is first created here and still reports the error set
      // in the previous run.
      onRealm(() -> assertEquals("failed", value(bp, "backplane.$last_critical_error")));
   }

   @Test
   public void optionsFile() throws Exception
   {
      File file = File.createTempFile("options", ".txt");
      file.deleteOnExit();
      // The first line is a comment, so port comes from the second line and '# port' is no key.
      Files.write(file.toPath(), "# port=1\nport=8080\ndevice_0=MSP430\n".getBytes());
      OptionsFileReader reader = new OptionsFileReader(file.getPath());
      assertEquals(Integer.valueOf(8080), reader.getInt(reader.get("port"), "port"));
      // device_0 is read as index 0 of the indexed property 'device'.
      assertEquals("MSP430", reader.getIndexedProp("device", 0));
      assertNull(reader.get("# port"));
      assertTrue(reader.checkFile(file.getPath(), "file", true));
   }
}
