/*
 * An editor input identified only by its name: two inputs with the same name are equal, so the
 * workbench treats them as the same editor. getPersistable stores the ID and the name in a memento
 * under the factory ID ID, and DesignerElementFactory rebuilds the input from those values.
 */
package com.ti.ccstudio.gui.composer.internal.ui.browser;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.PlatformUI;

public class DesignerBrowserPartInput implements IEditorInput {
    public static final String ID = "com.ti.ccstudio.gui.composer.ui.designerBrowserInput";
    public static final String ATTR_ID = "id";
    public static final String ATTR_NAME = "name";
    private final String name;

    public DesignerBrowserPartInput(String name) {
        this.name = name;
    }

    @Override
    public Object getAdapter(Class adapter) {
        return null;
    }

    public boolean exists() {
        // Returning true lets the workbench keep this input in its recently opened editors list.
        return true;
    }

    public ImageDescriptor getImageDescriptor() {
        return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor("IMG_OBJ_ELEMENTS");
    }

    public IPersistableElement getPersistable() {
        return new IPersistableElement() {
            public void saveState(IMemento memento) {
                // These literal keys equal ATTR_ID and ATTR_NAME and are the keys
                // DesignerElementFactory reads back.
                memento.putString("id", DesignerBrowserPartInput.ID);
                memento.putString("name", DesignerBrowserPartInput.this.getName());
            }

            public String getFactoryId() {
                return DesignerBrowserPartInput.ID;
            }
        };
    }

    @Override
    public String getName() {
        return this.name;
    }

    public String getToolTipText() {
        return getName();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DesignerBrowserPartInput) {
            // Equality compares names alone; an object of any other type falls back to identity
            // comparison.
            return this.name.equals(((DesignerBrowserPartInput) obj).name);
        }
        return super.equals(obj);
    }
}
