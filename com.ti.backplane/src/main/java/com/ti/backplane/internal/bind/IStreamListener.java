/*
 * Receives each record added to a stream, with a completion callback.
 */
package com.ti.backplane.internal.bind;

import com.ti.backplane.bind.IFinished;

public interface IStreamListener 
{
	void onRecordAdded(Object record, IFinished callback);

}
