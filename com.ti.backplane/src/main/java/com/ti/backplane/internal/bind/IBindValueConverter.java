/*
 * Converts a value, reporting errors through a status array.
 */
package com.ti.backplane.internal.bind;

import com.ti.backplane.bind.IStatus;

public interface IBindValueConverter
{
	public Object convert(Object value, IStatus[] status);

}
