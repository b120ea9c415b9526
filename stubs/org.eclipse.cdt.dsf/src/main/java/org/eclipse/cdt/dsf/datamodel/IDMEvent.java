// Stand-in for CDT DSF's IDMEvent: a data model event about a context.
package org.eclipse.cdt.dsf.datamodel;

public interface IDMEvent<V extends IDMContext>
{
   V getDMContext();
}
