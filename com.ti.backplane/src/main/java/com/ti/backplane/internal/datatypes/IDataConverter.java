package com.ti.backplane.internal.datatypes;

import com.ti.backplane.internal.bind.IBindValueConverter;

/**
 * IDataConverter is a derivative of the IBindValueConverter interface.
 */
public interface IDataConverter extends IBindValueConverter {
}
