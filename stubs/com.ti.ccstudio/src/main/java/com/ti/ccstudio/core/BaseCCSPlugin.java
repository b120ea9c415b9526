// Stand-in for Code Composer Studio's base plug-in class: a TI plug-in (start and stop call
// singletonInit and singletonDispose).
package com.ti.ccstudio.core;

import com.ti.common.core.BaseTIPlugin;

public abstract class BaseCCSPlugin extends BaseTIPlugin
{
}
