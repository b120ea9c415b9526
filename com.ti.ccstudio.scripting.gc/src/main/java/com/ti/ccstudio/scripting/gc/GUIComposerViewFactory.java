/*
 * Builds a scripting view for a platform view part only when its id is the application browser
 * view id. Other ids give null, and createPlatformViewPart always returns null.
 */
package com.ti.ccstudio.scripting.gc;

import com.ti.ccstudio.scripting.gc.view.IGCApplicationView;
import com.ti.ccstudio.scripting.gc.view.impl.GCApplicationView;
import com.ti.ccstudio.scripting.ui.IViewFactory;
import com.ti.ccstudio.scripting.ui.IWorkbenchWindow;
import com.ti.ccstudio.scripting.ui.view.IView;

import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;

public class GUIComposerViewFactory implements IViewFactory {

	@Override
	public IView createView(IViewPart viewPart, String id, String name,
			IWorkbenchWindow iWbWindow)
	{
		// The id must not be null, because equals is called on it.
		if (id.equals(IGCApplicationView.ID)) {
			return new GCApplicationView(viewPart);
		}
		
		return null;
	}

	@Override
	public IViewPart createPlatformViewPart(IWorkbenchPage wbp, String id,
			String name, int state) {
		
		return null;
	}
}
