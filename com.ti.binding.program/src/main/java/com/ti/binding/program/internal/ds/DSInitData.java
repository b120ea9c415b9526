/*
 * An empty public class that declares no fields or methods.
 */
package com.ti.binding.program.internal.ds;

public class DSInitData
{
}
