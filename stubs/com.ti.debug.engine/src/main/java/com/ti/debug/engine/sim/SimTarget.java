// Stand-in for TI's debug engine: one CPU of a simulated target. It holds the memory and globals of a
// program (see CProgram), evaluates the expressions a debugger sends (a name, (x)[i], *(p), s.x, p->x,
// ( x ) = 7), reads and writes memory and strings, runs and halts, and fires the engine's events. Every
// request is answered on the target's own engine thread.
package com.ti.debug.engine.sim;

import com.ti.debug.engine.ICancelable;
import com.ti.debug.engine.IDspMemory;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspUser;
import com.ti.debug.engine.IDspValue;
import com.ti.debug.engine.IExpressionEvaluator;
import com.ti.debug.engine.IMemoryAccess;
import com.ti.debug.engine.IStringReader;
import com.ti.debug.engine.ITargetConnection;
import com.ti.debug.engine.ITransaction;
import com.ti.debug.engine.events.BooleanEvent;
import com.ti.debug.engine.events.ObjectEvent;
import com.ti.debug.engine.events.SimpleEvent;
import com.ti.debug.engine.events.data.IExpressionEvaluationData;
import com.ti.debug.engine.events.data.IMemoryAccessEventData;
import com.ti.debug.engine.events.data.IRefreshEventData;
import com.ti.debug.engine.events.data.IStringReaderEventData;
import com.ti.debug.engine.events.types.IObjectEventListener;
import com.ti.xpcom.XPCOMException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Supplier;

public class SimTarget implements IDspTask, IDspUser, IExpressionEvaluator, IMemoryAccess, IStringReader, ITargetConnection
{
   private final String name;
   private final ExecutorService engine = Executors.newSingleThreadExecutor(r ->
   {
      Thread t = new Thread(r, "Simulated target engine");
      t.setDaemon(true);
      return t;
   });
   private final BooleanEvent onNewSymbols = new BooleanEvent();
   private final SimpleEvent onExecutionStatusChanged = new SimpleEvent();
   private final SimpleEvent onDisconnected = new SimpleEvent();
   private final ObjectEvent<IRefreshEventData> onRefresh = new ObjectEvent<IRefreshEventData>();
   private volatile CProgram program = new CProgram("");
   private volatile String programFile;
   private volatile boolean running;
   private volatile boolean disconnected;

   public SimTarget(String name)
   {
      this.name = name;
   }

   /** loads a program file (C global declarations with initial values) */
   public void loadProgram(String path) throws IOException
   {
      program = new CProgram(Files.readString(Paths.get(path)));
      programFile = path;
      onNewSymbols.fire(false);
   }

   public String getProgramFile()
   {
      return programFile;
   }

   public void run()
   {
      running = true;
      onExecutionStatusChanged.fire();
   }

   public void halt()
   {
      running = false;
      onExecutionStatusChanged.fire();
      onRefresh.fireObject(new IRefreshEventData()
      {
      });
   }

   public void disconnect()
   {
      disconnected = true;
      running = false;
      onDisconnected.fire();
      engine.shutdown();
   }

   private <T> ICancelable post(IObjectEventListener<T> listener, Supplier<T> work)
   {
      if (disconnected)
      {
         throw new XPCOMException("The target " + name + " is disconnected.");
      }
      Future<?> f = engine.submit(() -> listener.onEvent(work.get()));
      return () -> f.cancel(false);
   }

   public String getFullPathName()
   {
      return name;
   }

   public IDspUser createDspUser()
   {
      return this;
   }

   public IMemoryAccess getMemoryAccess()
   {
      return this;
   }

   public IExpressionEvaluator getExpressionEvaluator()
   {
      return this;
   }

   public ITargetConnection getTargetConnection()
   {
      return this;
   }

   public IStringReader getStringReader()
   {
      return this;
   }

   public SimpleEvent onDisconnected()
   {
      return onDisconnected;
   }

   public BooleanEvent onNewSymbols()
   {
      return onNewSymbols;
   }

   public SimpleEvent onExecutionStatusChanged()
   {
      return onExecutionStatusChanged;
   }

   public ObjectEvent<IRefreshEventData> onRefreshWithReason()
   {
      return onRefresh;
   }

   public ITransaction beginRefresh()
   {
      return () ->
      {
      };
   }

   public int getTaskRunningState3(boolean[] powered, boolean[] secured)
   {
      return running ? 1 : 0;
   }

   public boolean isProgramLoaded()
   {
      return programFile != null;
   }

   public IDspValue createDspValue(IDspValue.Type type, int flags)
   {
      return new SimValue(type, 0);
   }

   public IDspMemory createDspMemory(IDspValue address, int bytes, short page)
   {
      return new SimMemory(address.toLongLong(), bytes);
   }

   public ICancelable requestMemoryRead(IDspMemory memory, IObjectEventListener<IMemoryAccessEventData> listener)
   {
      return post(listener, () ->
      {
         ((SimMemory)memory).transfer(program, true);
         return () -> memory;
      });
   }

   public ICancelable requestMemoryWrite(IDspMemory memory, IObjectEventListener<IMemoryAccessEventData> listener)
   {
      return post(listener, () ->
      {
         ((SimMemory)memory).transfer(program, false);
         return () -> memory;
      });
   }

   public ICancelable requestStringRead(IDspValue address, short page, int maxLength, int flags,
         IObjectEventListener<IStringReaderEventData> listener)
   {
      return post(listener, () ->
      {
         CProgram p = program;
         StringBuilder s = new StringBuilder();
         for (long a = address.toLongLong() - CProgram.BASE; s.length() < maxLength && a >= 0 && a < p.mem.length
               && p.mem[(int)a] != 0; a++)
         {
            s.append((char)p.mem[(int)a]);
         }
         return () -> s.toString();
      });
   }

   public ICancelable requestEvaluation(String expression, IObjectEventListener<IExpressionEvaluationData> listener)
   {
      return post(listener, () -> evaluate(expression));
   }

   SimResult evaluate(String text)
   {
      CProgram p = program;
      SimResult r = new SimResult(null, 0, p);
      try
      {
         CLexer lx = new CLexer(text);
         Object v = assignment(lx, p);
         if (!lx.atEnd())
         {
            throw new IllegalArgumentException("syntax error at '" + lx.peek() + "'");
         }
         if (v instanceof Number)
         {
            r.data = SimValue.of(v instanceof Double ? IDspValue.Type.DOUBLE : IDspValue.Type.LONGLONG, (Number)v);
            return r;
         }
         r = (SimResult)v;
         SimResult first = r;
         while (first.type.kind == SimType.ARRAY)
         {
            first = new SimResult(first.type.target, first.addr, p);
         }
         r.data = first.type.kind <= SimType.POINTER ? first.value() : null;
      }
      catch (RuntimeException e)
      {
         r = new SimResult(null, 0, p);
         r.error = e.getMessage();
      }
      return r;
   }

   private Object assignment(CLexer lx, CProgram p)
   {
      Object left = unary(lx, p);
      if (!lx.accept("="))
      {
         return left;
      }
      Number right = number(assignment(lx, p));
      if (!(left instanceof SimResult) || ((SimResult)left).type.kind > SimType.POINTER)
      {
         throw new IllegalArgumentException("The left operand of '=' is not assignable.");
      }
      ((SimResult)left).write(right);
      return left;
   }

   private Object unary(CLexer lx, CProgram p)
   {
      if (lx.accept("*"))
      {
         return index(unary(lx, p), 0);
      }
      if (lx.accept("-"))
      {
         Number n = number(unary(lx, p));
         return n instanceof Double ? (Number)(-n.doubleValue()) : (Number)(-n.longValue());
      }
      Object v = primary(lx, p);
      while (true)
      {
         if (lx.accept("["))
         {
            long i = number(assignment(lx, p)).longValue();
            lx.expect("]");
            v = index(v, i);
         }
         else if (lx.accept("."))
         {
            v = member(v, lx.next());
         }
         else if (lx.accept("->"))
         {
            v = member(index(v, 0), lx.next());
         }
         else
         {
            return v;
         }
      }
   }

   private Object primary(CLexer lx, CProgram p)
   {
      if (lx.accept("("))
      {
         Object v = assignment(lx, p);
         lx.expect(")");
         return v;
      }
      String t = lx.next();
      if (CLexer.isNumber(t))
      {
         return CLexer.number(t);
      }
      Object[] s = p.symbols.get(t);
      if (s == null)
      {
         throw new IllegalArgumentException(CLexer.isName(t) ? "identifier not found: " + t : "syntax error at '" + t + "'");
      }
      return new SimResult((SimType)s[0], (Long)s[1], p);
   }

   private static Object index(Object v, long i)
   {
      SimResult r = v instanceof SimResult ? (SimResult)v : null;
      if (r == null || (r.type.kind != SimType.ARRAY && r.type.kind != SimType.POINTER))
      {
         throw new IllegalArgumentException("The operand is not an array or a pointer.");
      }
      long base = r.type.kind == SimType.ARRAY ? r.addr : r.value().toLongLong();
      return new SimResult(r.type.target, base + i * r.type.target.size, r.p);
   }

   private static Object member(Object v, String field)
   {
      Object[] f = v instanceof SimResult ? ((SimResult)v).type.fields.get(field) : null;
      if (f == null)
      {
         throw new IllegalArgumentException("member not found: " + field);
      }
      SimResult r = (SimResult)v;
      return new SimResult((SimType)f[0], r.addr + (Integer)f[1], r.p);
   }

   private static Number number(Object v)
   {
      if (v instanceof Number)
      {
         return (Number)v;
      }
      SimResult r = (SimResult)v;
      if (r.type.kind > SimType.POINTER)
      {
         throw new IllegalArgumentException("The operand is not a number.");
      }
      SimValue x = r.value();
      return r.type.dsp.floating ? (Number)x.toDouble() : (Number)x.toLong();
   }
}
