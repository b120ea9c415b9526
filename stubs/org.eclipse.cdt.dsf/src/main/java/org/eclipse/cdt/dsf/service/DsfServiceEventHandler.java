// Stand-in for CDT DSF's DsfServiceEventHandler: marks a listener method that receives session events
// of its parameter's type.
package org.eclipse.cdt.dsf.service;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DsfServiceEventHandler
{
}
