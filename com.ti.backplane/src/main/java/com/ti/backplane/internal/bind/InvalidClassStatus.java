/*
 * Error status whose message names the expected and the provided class.
 */
package com.ti.backplane.internal.bind;

public class InvalidClassStatus extends ErrorStatus
{

	InvalidClassStatus(Class<?> expectedClass, Class<?> sourceClass)
	{
		super("Expected class:" + expectedClass + " Provided:" + sourceClass);
	}

}
