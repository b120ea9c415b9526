/*
 * Restores a DesignerBrowserPartInput from a saved memento. When the stored id equals
 * DesignerBrowserPartInput.ID, it builds an input with the stored name; otherwise it returns null,
 * and any exception is logged and also yields null.
 */
package com.ti.ccstudio.gui.composer.internal.ui.browser;

import com.ti.ccstudio.gui.composer.internal.ui.GUIComposerUIPlugin;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class DesignerElementFactory implements IElementFactory {
    public IAdaptable createElement(IMemento memento) {
        try {
            String id = memento.getString("id");
            // Rejects mementos that were saved by any other kind of input.
            if (!DesignerBrowserPartInput.ID.equals(id)) {
                return null;
            }
            String name = memento.getString("name");
            return new DesignerBrowserPartInput(name);
        } catch (Exception e) {
            GUIComposerUIPlugin.log(e);
            return null;
        }
    }
}
