/*
 * File operations a backplane delegates to; createNewFile takes a status array as an out
 * parameter.
 */
package com.ti.backplane.internal.bind;

import com.ti.backplane.bind.IStatus;

public interface IBackplaneFileOperations
{
	public String getLocalPath(String serverPath, int storageType);
	public String createNewFile(String localFile, int storageType, IStatus[] status);
	public boolean isLocalOperationAllowed();
	public boolean ensureQuota(int storageType, long bytesRequested);
}
