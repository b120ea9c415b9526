package com.ti.backplane.internal.expressionParser;

import com.ti.backplane.bind.IBindProvider;
import com.ti.backplane.internal.bind.DefaultBackplane;
import com.ti.backplane.internal.bind.IFileLocationResolver;

/** Represents the platform elements required by the binding operators.
 */
public interface IBindingContext
{
   IFileLocationResolver getFileLocator();
   IBindProvider getBindingProvider();
   DefaultBackplane getBackplane();
}
