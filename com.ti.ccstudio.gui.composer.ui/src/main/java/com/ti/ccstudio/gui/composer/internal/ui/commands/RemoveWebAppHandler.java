/*
 * Command handler that opens the dialog for removing a web app over the active shell of the
 * triggering event.
 */
package com.ti.ccstudio.gui.composer.internal.ui.commands;

import com.ti.ccstudio.gui.composer.internal.ui.RemoveWebAppDialog;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Opens the Remove Web App dialog (command com.ti.ccstudio.gui.composer.ui.removeWebApp).
 */
public class RemoveWebAppHandler extends AbstractHandler
{
    @Override
    public Object execute(ExecutionEvent event)
    {
        new RemoveWebAppDialog(HandlerUtil.getActiveShell(event)).open();
        // Returns null because the command produces no result value.
        return null;
    }
}
