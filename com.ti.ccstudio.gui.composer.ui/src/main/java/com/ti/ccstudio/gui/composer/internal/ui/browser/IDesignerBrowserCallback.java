package com.ti.ccstudio.gui.composer.internal.ui.browser;

/**
 * Allows upcalls of various designer state to container.
 */
public interface IDesignerBrowserCallback
{
    /**
     * Shows the designer again.
     */
    public abstract void designMode();
    
    /**
     * Shows the app at url in place of the designer.
     */
    public abstract void previewMode(String url);

}
