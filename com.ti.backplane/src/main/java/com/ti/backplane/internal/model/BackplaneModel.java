/*
 * Concrete model type that adds nothing to BackplaneModelBase.
 */
package com.ti.backplane.internal.model;

import com.ti.backplane.internal.BackplaneModelBase;

public class BackplaneModel extends BackplaneModelBase {

}
