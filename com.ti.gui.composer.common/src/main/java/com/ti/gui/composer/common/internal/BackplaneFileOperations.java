/*
 * Adapts ServerFileOperations to the backplane file-operation interface for one client. It maps
 * server paths into the folder for a storage type, and it allows local operations only for a
 * client with a local address.
 */
package com.ti.gui.composer.common.internal;

import com.ti.backplane.bind.IStatus;
import com.ti.backplane.internal.bind.IBackplaneFileOperations;
import com.ti.gui.composer.webserver.adapter.internal.IClientInfo;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class BackplaneFileOperations implements IBackplaneFileOperations
{
	ServerFileOperations sfo;
	IClientInfo clientInfo;
		
	BackplaneFileOperations(ServerFileOperations sfo, IClientInfo clientInfo)
	{
		this.sfo = sfo;
		this.clientInfo = clientInfo;
	}
	
	/**
	 * Returns null when the storage type has no folder, when the joined path leaves the base, or
	 * when any segment is "..". Example: base /data with "a/b.txt" gives /data/a/b.txt.
	 */
	public String getLocalPath(String serverPath, int storageType)
	{
		if (sfo.getFolder(storageType) == null)
			return null;
		IPath base = new Path(sfo.getFolder(storageType));
		IPath local = base.append(serverPath);
		if (!base.isPrefixOf(local))
			return null;
		for (String segment : local.segments())
		{
			if ("..".equals(segment)) //$NON-NLS-1$
				return null;
		}
		return local.toOSString();
	}

	public String createNewFile(String localFile, int storageType,
			IStatus[] status)
	{
		return sfo.generateRandonNonExistent(localFile, storageType);
	}

	public boolean isLocalOperationAllowed()
	{
		if (clientInfo == null)
			return false;
		return clientInfo.isLocalAddress();
	}

	/**
	 * An unknown storage type fails here before sfo is asked about quota.
	 */
	public boolean ensureQuota(int storageType, long bytesRequested)
	{
		if (sfo.getFolder(storageType) == null)
			return false;
		return sfo.ensureQuota(storageType, bytesRequested);	
	}

}
