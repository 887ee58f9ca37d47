package org.mule.tooling.update;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * The images of the release notes, by their path in this bundle (or their URL), each loaded once and disposed with
 * the display.
 */
public class MuleUpdateImages {

  private static ImageRegistry registry;

  public static synchronized Image getImage(String imageUrl) {
    if (registry == null) {
      registry = new ImageRegistry(Display.getDefault());
    }
    if (registry.getDescriptor(imageUrl) == null) {
      ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin(MuleUpdatePlugin.PLUGIN_ID, imageUrl);
      registry.put(imageUrl, descriptor != null ? descriptor : ImageDescriptor.getMissingImageDescriptor());
    }
    return registry.get(imageUrl);
  }
}
