/*
 * Declares upload storage: the servlet calls ensureQuota before uploadFile, treats a null name as
 * failure and reports errorMessage[0].
 */
package com.ti.gui.composer.webserver.adapter.internal;

import java.io.InputStream;

/**
 * The server's file storage for uploads.
 */
public interface IServerFileOperations
{
	String uploadFile(InputStream inputStream, String name, int storageType, String[] errorMessage);

	String getRootFolder();

	boolean ensureQuota(int storageType, long bytesRequested);
}
