/*
 * Declares the server side of page bindings, keyed by an id from getUniqueSessionId: createSession
 * links the page's IClientListener to the returned IServerListener, then bindings are added,
 * enabled, removed or given init info under that id until removeSession.
 */
package com.ti.gui.composer.webserver.adapter.internal;

import java.util.ArrayList;
import java.util.Map;

/**
 * The server side of the bindings of the pages: one session per page.
 */
public interface IBindingRegistry
{
	String getUniqueSessionId();

	IServerListener createSession(String sessionId, IClientListener clientListener);

	IServerListener createSession(String sessionId, ArrayList<IBindingInfo> bindingInfoList, IClientListener clientListener);

	void addBindings(String sessionId, ArrayList<IBindingInfo> bindingInfoList);

	void enableBindings(String sessionId, boolean enable, ArrayList<IBindingInfo> bindingInfoList);

	void removeBindings(String sessionId, ArrayList<IBindingInfo> bindingInfoList);

	void removeSession(String sessionId);

	void setInitInfo(String sessionId, Map<String, Object> initInfo);

	IServerFileOperations getServerFileOperations();
}
