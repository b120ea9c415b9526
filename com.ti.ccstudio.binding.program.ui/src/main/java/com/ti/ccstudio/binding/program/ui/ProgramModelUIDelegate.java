/*
 * Creates the launch-script initializer for a parent and, on the UI thread, starts the session and
 * active-context providers that feed DSSessionManager. getDSInitializer returns at once, because
 * the providers are set up later through asyncExec. Each call builds a new initializer and a new
 * context provider for whichever window is active when the runnable runs.
 */
package com.ti.ccstudio.binding.program.ui;

import com.ti.binding.program.internal.ui.provider.IDSInitializer;
import com.ti.binding.program.internal.ui.provider.IDSInitializerParent;
import com.ti.binding.program.internal.ui.provider.IProgramModelUIDelegate;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class ProgramModelUIDelegate implements IProgramModelUIDelegate {

    private DSInitializerCCS initializer ;

    private DSSessionProvider dsSessionProvider;

    private DSActiveContextProvider dsActiveContextProvider;

    public IDSInitializer getDSInitializer(IDSInitializerParent parent)
    {
        this.initializer = new DSInitializerCCS(parent);

        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
            public void run()
            {
                dsSessionProvider = DSSessionProvider.getInstance();

                IWorkbenchWindow activeWindow = PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow();
                dsActiveContextProvider = new DSActiveContextProvider(activeWindow);
            }
        });

        return initializer;

    }
}
