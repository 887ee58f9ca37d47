// Stand-in for outside code (the DataMapper plug-in, the studio host of 072): com.garletia.mule.datamapper.ui.utils.DataMapperImages, with the members its callers use.
package com.garletia.mule.datamapper.ui.utils;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/** The DataMapper's images, by their path in its bundle, each loaded once. */
public class DataMapperImages {

  private static DataMapperImages instance;

  private final ImageRegistry registry = new ImageRegistry(Display.getDefault());

  public static synchronized DataMapperImages get() {
    if (instance == null) {
      instance = new DataMapperImages();
    }
    return instance;
  }

  public synchronized Image getImageByPath(String path) {
    if (registry.getDescriptor(path) == null) {
      ImageDescriptor descriptor = AbstractUIPlugin.imageDescriptorFromPlugin("com.garletia.mule.datamapper.ui", path);
      registry.put(path, descriptor != null ? descriptor : ImageDescriptor.getMissingImageDescriptor());
    }
    return registry.get(path);
  }
}
