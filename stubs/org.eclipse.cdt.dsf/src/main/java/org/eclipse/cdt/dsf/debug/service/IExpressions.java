// Stand-in for CDT DSF's IExpressions service: only its expression context type.
package org.eclipse.cdt.dsf.debug.service;

import org.eclipse.cdt.dsf.datamodel.IDMContext;

public interface IExpressions
{
   interface IExpressionDMContext extends IDMContext
   {
      String getExpression();
   }
}
