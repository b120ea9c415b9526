// Stand-in for CDT DSF's DsfExecutor: the single thread on which a DSF session's services run.
package org.eclipse.cdt.dsf.concurrent;

import java.util.concurrent.ScheduledExecutorService;

public interface DsfExecutor extends ScheduledExecutorService
{
}
