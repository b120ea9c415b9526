/*
 * Subtype of StreamValue that adds nothing, so it behaves exactly as StreamValue.
 */
package com.ti.backplane.internal.bind;

public class OutStreamValue extends StreamValue {

}
