// Stand-in for TI's debug engine: an engine instance (application) driving a simulated target. It is
// configured from a .ccxml (its connection and device give the CPUs, see TargetDatabase), loads a
// program file on the first CPU, and reports info, errors and progress the way the engine does.
package com.ti.debug.engine.sim;

import com.ti.debug.engine.IApplication;
import com.ti.debug.engine.IDspBoard;
import com.ti.debug.engine.IDspBoards;
import com.ti.debug.engine.IDspTask;
import com.ti.debug.engine.IDspTasks;
import com.ti.debug.engine.IProgressTask;
import com.ti.debug.engine.events.ObjectEvent;
import com.ti.debug.engine.events.StringEvent;
import com.ti.debug.engine.events.data.IEventData;
import com.ti.debug.engine.events.data.IProgressTaskData;
import com.ti.debug.engine.events.types.ISimpleEventListener;
import com.ti.debug.engine.scripting.TargetConfigurationEditor;
import com.ti.debug.engine.scripting.TargetDatabase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.w3c.dom.Element;

public class SimApplication implements IApplication, IDspBoards, IDspBoard
{
   private final StringEvent onError = new StringEvent();
   private final StringEvent onFatal = new StringEvent();
   private final StringEvent onInfo = new StringEvent();
   private final StringEvent onWarning = new StringEvent();
   private final ObjectEvent<IEventData<IProgressTask>> onTaskStart = new ObjectEvent<IEventData<IProgressTask>>();
   private final List<SimTarget> targets = new CopyOnWriteArrayList<SimTarget>();

   /** makes the CPUs of the connection and device or board that a .ccxml names */
   public void configure(String ccxml)
   {
      try
      {
         Element c = TargetConfigurationEditor.read(ccxml);
         String[] cpus = TargetDatabase.cpus(c.getAttribute("device"));
         if (cpus == null)
         {
            throw new IllegalArgumentException("Unknown board or device: " + c.getAttribute("device"));
         }
         for (String cpu : cpus)
         {
            targets.add(new SimTarget(c.getAttribute("connection") + "_0/" + cpu));
         }
      }
      catch (Exception e)
      {
         onError.fire("Cannot configure " + ccxml + ": " + e.getMessage());
      }
   }

   /** loads a program file on the first CPU, reporting its progress */
   public void loadProgram(String path)
   {
      StringEvent completed = new StringEvent();
      ObjectEvent<IEventData<IProgressTaskData>> update = new ObjectEvent<IEventData<IProgressTaskData>>();
      IProgressTask task = new IProgressTask()
      {
         public String getName()
         {
            return "Loading program";
         }

         public StringEvent onCompleted()
         {
            return completed;
         }

         public ObjectEvent<IEventData<IProgressTaskData>> onUpdate()
         {
            return update;
         }
      };
      onTaskStart.fireObject(() -> task);
      update.fireObject(() -> new IProgressTaskData()
      {
         public int getPercentDone()
         {
            return 50;
         }

         public String getSubActivity()
         {
            return path;
         }
      });
      try
      {
         targets.get(0).loadProgram(path);
         onInfo.fire(targets.get(0).getFullPathName() + ": Program loaded: " + path);
      }
      catch (Exception e)
      {
         onError.fire("Cannot load the program " + path + ": " + e.getMessage());
      }
      completed.fire(task.getName());
   }

   public List<SimTarget> getTargets()
   {
      return targets;
   }

   public StringEvent onError()
   {
      return onError;
   }

   public StringEvent onFatal()
   {
      return onFatal;
   }

   public StringEvent onInfo()
   {
      return onInfo;
   }

   public StringEvent onWarning()
   {
      return onWarning;
   }

   public ObjectEvent<IEventData<IProgressTask>> onTaskStart()
   {
      return onTaskStart;
   }

   public IDspBoards getDspBoards()
   {
      return this;
   }

   public void deConfigure(ISimpleEventListener done)
   {
      for (SimTarget t : targets)
      {
         t.disconnect();
      }
      targets.clear();
      done.onEvent();
   }

   public int getCount()
   {
      return targets.isEmpty() ? 0 : 1;
   }

   public IDspBoard getItem(int index)
   {
      return this;
   }

   public IDspTasks getDspTasks()
   {
      return new IDspTasks()
      {
         public int getCount()
         {
            return targets.size();
         }

         public IDspTask getItem(int index)
         {
            return targets.get(index);
         }
      };
   }
}
