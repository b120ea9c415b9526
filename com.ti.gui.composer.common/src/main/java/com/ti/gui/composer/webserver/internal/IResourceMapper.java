package com.ti.gui.composer.webserver.internal;

/**
 * Asked by the web server for the URIs that no application serves.
 */
public interface IResourceMapper
{
	/**
	 * @return where to find the resource, or null if this mapper does not know the URI
	 */
	ResourceMapInfo getResourceMapInfo(String uri);
}
