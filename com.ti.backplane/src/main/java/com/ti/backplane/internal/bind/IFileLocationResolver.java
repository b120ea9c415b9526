package com.ti.backplane.internal.bind;

/**
 * Backplane hands itself out as this resolver through getFileLocator.
 */
public interface IFileLocationResolver
{
    /**
     * this method is designed for resolving application relative paths to
     * absolute paths
     * 
     * @param appPath
     */
    public String resolveAppPath(String appPath);
}
