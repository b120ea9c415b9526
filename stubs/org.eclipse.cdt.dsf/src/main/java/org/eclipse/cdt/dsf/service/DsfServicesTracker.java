// Stand-in for CDT DSF's DsfServicesTracker: finds the services of a session. Real DSF looks them up in
// the OSGi service registry; the stand-in asks the session, where its services are registered.
package org.eclipse.cdt.dsf.service;

import org.osgi.framework.BundleContext;

public class DsfServicesTracker
{
   private final String sessionId;

   public DsfServicesTracker(BundleContext context, String sessionId)
   {
      this.sessionId = sessionId;
   }

   public <V> V getService(Class<V> serviceClass)
   {
      DsfSession session = DsfSession.getSession(sessionId);
      return session == null ? null : session.getService(serviceClass);
   }

   public void dispose()
   {
   }
}
