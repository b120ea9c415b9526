package com.ti.ccstudio.gui.composer.internal.ui.browser;

import java.util.Objects;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input naming a GUI Composer application and the URL it is served from. Two inputs are
 * equal when both name and URL match, so the workbench finds an already open editor for the same
 * app.
 */
public class ApplicationBrowserEditorInput implements IEditorInput
{
  String appName;
  String url;
  
  public ApplicationBrowserEditorInput (String appName, String url)
  {
    this.appName = appName;
    this.url = url;
  }
  
  public Object getAdapter (Class adapter)
  {
    return null;
  }

  public boolean exists ()
  {
    return true;
  }

  public ImageDescriptor getImageDescriptor ()
  {
    return null;
  }

  public String getName ()
  {
    return appName;
  }

  public IPersistableElement getPersistable ()
  {
    return null;
  }

  public String getToolTipText ()
  {
    return appName;
  }
  
  /**
   * Objects of other types fall back to identity comparison; hashCode below hashes the same two
   * fields, keeping the pair consistent.
   */
  public boolean equals (Object obj)
  {
    if (obj instanceof ApplicationBrowserEditorInput)
    {
      ApplicationBrowserEditorInput input = (ApplicationBrowserEditorInput)obj;
      if (input.appName.equals(appName) && input.url.equals(url))
        return true;
      else
        return false;
    }
    return super.equals(obj);
  }

  public int hashCode ()
  {
    return Objects.hash(appName, url);
  }
}
