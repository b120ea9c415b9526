// Stand-in for CDT DSF's AbstractDMContext: a data model context of a session with its parents.
package org.eclipse.cdt.dsf.datamodel;

import org.eclipse.core.runtime.PlatformObject;

public abstract class AbstractDMContext extends PlatformObject implements IDMContext
{
   private final String sessionId;
   private final IDMContext[] parents;

   public AbstractDMContext(String sessionId, IDMContext[] parents)
   {
      this.sessionId = sessionId;
      this.parents = parents;
   }

   public String getSessionId()
   {
      return sessionId;
   }

   public IDMContext[] getParents()
   {
      return parents;
   }
}
