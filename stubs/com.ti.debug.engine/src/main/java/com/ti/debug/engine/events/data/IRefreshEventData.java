// Stand-in for TI's debug engine (Debug Server) API: why the views should refresh.
package com.ti.debug.engine.events.data;

public interface IRefreshEventData
{
}
