// Stand-in for CDT DSF's DataRequestMonitor: a request monitor that carries the requested data.
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.Executor;

public class DataRequestMonitor<V> extends RequestMonitor
{
   private V data;

   public DataRequestMonitor(Executor executor, RequestMonitor parent)
   {
      super(executor, parent);
   }

   public void setData(V data)
   {
      this.data = data;
   }

   public V getData()
   {
      return data;
   }
}
