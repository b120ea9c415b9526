/*
 * Checks that GUIComposerViewFactory wraps an ApplicationBrowserViewPart in a GCApplicationView
 * for IGCApplicationView.ID and returns null for any other view id, with dynamic proxies standing
 * in for the workbench site and window.
 */
package com.ti.ccstudio.scripting.gc;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ti.ccstudio.gui.composer.internal.ui.browser.ApplicationBrowserViewPart;
import com.ti.ccstudio.scripting.gc.view.IGCApplicationView;
import com.ti.ccstudio.scripting.gc.view.impl.GCApplicationView;
import com.ti.ccstudio.scripting.ui.view.IView;

import java.lang.reflect.Proxy;

import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.junit.Test;

/** The view factory gives the script object of GUI Composer's application view only. */
public class GUIComposerViewFactoryTest
{
    private static <T> T proxy(Class<T> type, Object answer)
    {
        // Each call on the proxy returns answer when the method's return type accepts it and null
        // otherwise, so the site's window getter yields the window proxy; a method with a
        // primitive return type would throw NullPointerException.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (p, m, args) -> m.getReturnType().isInstance(answer) ? answer : null));
    }

    @Test
    public void createsTheApplicationViewOnly()
    {
        final IViewSite site = proxy(IViewSite.class, proxy(IWorkbenchWindow.class, null));
        // Overriding getSite hands the part the proxy site, so no running workbench is needed.
        ApplicationBrowserViewPart part = new ApplicationBrowserViewPart()
        {
            @Override
            public IWorkbenchPartSite getSite()
            {
                return site;
            }
        };
        GUIComposerViewFactory factory = new GUIComposerViewFactory();

        IView view = factory.createView(part, IGCApplicationView.ID, "App", null);
        assertTrue(view instanceof IGCApplicationView);
        assertSame(part, ((GCApplicationView) view).getPlatformView());
        assertNull(factory.createView(part, "org.eclipse.ui.views.ProblemView", "Problems", null));
    }
}
