// Stand-in for CCS's CCSDsfSessions: the DSF sessions of CCS debug launches and their listeners.
package com.ti.ccstudio.debug;

import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.dsf.service.DsfSession;

public class CCSDsfSessions
{
   private static final CCSDsfSessions INSTANCE = new CCSDsfSessions();

   public static CCSDsfSessions instance()
   {
      return INSTANCE;
   }

   public void addSessionStartedListener(DsfSession.SessionStartedListener l)
   {
      DsfSession.addSessionStartedListener(l);
   }

   public void removeSessionStartedListener(DsfSession.SessionStartedListener l)
   {
      DsfSession.removeSessionStartedListener(l);
   }

   public void addSessionEndedListener(DsfSession.SessionEndedListener l)
   {
      DsfSession.addSessionEndedListener(l);
   }

   public void removeSessionEndedListener(DsfSession.SessionEndedListener l)
   {
      DsfSession.removeSessionEndedListener(l);
   }

   public List<DsfSession> getSessions()
   {
      return Arrays.asList(DsfSession.getActiveSessions());
   }
}
