// Stand-in for CDT DSF's DsfSession: a debug session with its executor, its services, and the listeners
// of its service events (methods marked @DsfServiceEventHandler, called on the executor).
package org.eclipse.cdt.dsf.service;

import java.lang.reflect.Method;
import java.util.Dictionary;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.cdt.dsf.concurrent.DsfExecutor;
import org.osgi.framework.Filter;

public class DsfSession
{
   public interface SessionStartedListener
   {
      void sessionStarted(DsfSession session);
   }

   public interface SessionEndedListener
   {
      void sessionEnded(DsfSession session);
   }

   private static final Map<String, DsfSession> sessions = new ConcurrentHashMap<String, DsfSession>();
   private static final CopyOnWriteArrayList<SessionStartedListener> startedListeners = new CopyOnWriteArrayList<SessionStartedListener>();
   private static final CopyOnWriteArrayList<SessionEndedListener> endedListeners = new CopyOnWriteArrayList<SessionEndedListener>();
   private static final AtomicInteger counter = new AtomicInteger();

   private final String id = Integer.toString(counter.getAndIncrement());
   private final DsfExecutor executor;
   private final CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<Object>();
   private final CopyOnWriteArrayList<Object> services = new CopyOnWriteArrayList<Object>();

   private DsfSession(DsfExecutor executor)
   {
      this.executor = executor;
   }

   /**
    * ownerId is ignored in this stub, whereas CDT DSF records it as the owner of the new session.
    */
   public static DsfSession startSession(DsfExecutor executor, String ownerId)
   {
      DsfSession session = new DsfSession(executor);
      sessions.put(session.id, session);
      for (SessionStartedListener l : startedListeners)
      {
         l.sessionStarted(session);
      }
      return session;
   }

   public static void endSession(DsfSession session)
   {
      sessions.remove(session.id);
      for (SessionEndedListener l : endedListeners)
      {
         l.sessionEnded(session);
      }
   }

   public static DsfSession getSession(String sessionId)
   {
      return sessions.get(sessionId);
   }

   public static DsfSession[] getActiveSessions()
   {
      return sessions.values().toArray(new DsfSession[0]);
   }

   public static void addSessionStartedListener(SessionStartedListener l)
   {
      startedListeners.add(l);
   }

   public static void removeSessionStartedListener(SessionStartedListener l)
   {
      startedListeners.remove(l);
   }

   public static void addSessionEndedListener(SessionEndedListener l)
   {
      endedListeners.add(l);
   }

   public static void removeSessionEndedListener(SessionEndedListener l)
   {
      endedListeners.remove(l);
   }

   public String getId()
   {
      return id;
   }

   public DsfExecutor getExecutor()
   {
      return executor;
   }

   public boolean isActive()
   {
      return sessions.containsKey(id);
   }

   public void addServiceEventListener(Object listener, Filter filter)
   {
      // The filter is ignored here, so each listener receives every event its handler methods
      // accept, unlike CDT DSF, where only events whose service properties match the listener's
      // filter are delivered to it.
      listeners.add(listener);
   }

   public void removeServiceEventListener(Object listener)
   {
      listeners.remove(listener);
   }

   /** delivers an event, on the executor, to each listener method whose parameter type accepts it */
   public void dispatchEvent(Object event, Dictionary<String, ?> serviceProperties)
   {
      executor.execute(() ->
      {
         for (Object l : listeners)
         {
            for (Method m : l.getClass().getMethods())
            {
               if (m.isAnnotationPresent(DsfServiceEventHandler.class) && m.getParameterCount() == 1
                     && m.getParameterTypes()[0].isInstance(event))
               {
                  try
                  {
                     m.invoke(l, event);
                  }
                  catch (ReflectiveOperationException e)
                  {
                     e.printStackTrace();
                  }
               }
            }
         }
      });
   }

   /** stand-in for registering a service of this session in the OSGi service registry */
   public void registerService(Object service)
   {
      services.add(service);
   }

   <V> V getService(Class<V> serviceClass)
   {
      for (Object s : services)
      {
         if (serviceClass.isInstance(s))
         {
            return serviceClass.cast(s);
         }
      }
      return null;
   }
}
