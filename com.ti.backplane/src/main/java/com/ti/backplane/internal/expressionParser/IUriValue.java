package com.ti.backplane.internal.expressionParser;

import com.ti.backplane.bind.IBindValue;

/** Represents a URI element which can be properly bound to {@link IBindValue}. 
 */
interface IUriValue extends IUriElement<IBindValue>
{
}
