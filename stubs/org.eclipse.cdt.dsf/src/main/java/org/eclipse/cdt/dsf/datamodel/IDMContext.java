// Stand-in for CDT DSF's IDMContext: a node of a debug session's data model.
package org.eclipse.cdt.dsf.datamodel;

import org.eclipse.core.runtime.IAdaptable;

public interface IDMContext extends IAdaptable
{
   String getSessionId();

   IDMContext[] getParents();
}
