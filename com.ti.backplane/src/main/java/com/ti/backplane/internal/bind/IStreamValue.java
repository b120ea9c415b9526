/*
 * Value whose listeners hear each added stream record.
 */
package com.ti.backplane.internal.bind;

public interface IStreamValue 
{
	void addStreamListener(IStreamListener listener);
	void removeStreamListener(IStreamListener listener);
}
