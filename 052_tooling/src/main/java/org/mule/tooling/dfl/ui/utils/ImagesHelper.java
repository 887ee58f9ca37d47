/*
 * Loads and caches images shipped in this plugin's bundle, and looks up images shared by the
 * Eclipse workbench. Bundle images are keyed in the global JFace image registry by bundle symbolic
 * name plus bundle-relative path. Because getImage and getImageDescriptor use the same keys, they
 * share entries and each path is registered once.
 */
package org.mule.tooling.dfl.ui.utils;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.dfl.ui.internal.DflActivator;
import org.osgi.framework.Bundle;

public final class ImagesHelper {

  /**
   * When given to getImage or getImageDescriptor, these values are read as paths relative to the
   * bundle root.
   */
  public static final String IMG_FX = "fx-16x16.png";
  public static final String IMG_FX_BIG = "fx-32x32.png";
  public static final String IMG_FX_BROWSER = "fx-browser.png";
  public static final String IMG_CLEAR_ASSIGNMENT = "delete-assignment.png";
  public static final String IMG_EDIT_ASSIGNMENT = "edit-assignment.png";
  public static final String IMG_IMPORT = "import.png";


  public static final String IMG_ERROR = "icons/error.png";
  public static final String IMG_FILTER = "icons/filter.png";
  public static final String IMG_EDIT_INPUT = "icons/edit_input.png";
  public static final String IMG_LIGHT = "icons/light.png";
  public static final String IMG_ERROR_MESSAGE = "icons/error_message.png";
  public static final String IMG_EMPTY_MESSAGE = "icons/empty_message.png";

  public static final String IMG_ADD_TARGET = "icons/add_target.png";
  public static final String IMG_EDIT_TARGET = "icons/edit_target.png";
  public static final String IMG_DELETE_TARGET = "icons/remove_target.png";

  private ImagesHelper() {}

  public static Image getImage(String path) {
    Bundle bundle = DflActivator.getInstance().getBundle();
    String key = bundle.getSymbolicName() + path;
    Image image = JFaceResources.getImage(key);
    // On a miss the descriptor is registered first and the image is then fetched through the
    // registry, which creates and owns it; callers must not dispose the returned image.
    if (image == null) {
      JFaceResources.getImageRegistry().put(key, ImageDescriptor.createFromURL(bundle.getEntry(path)));
      image = JFaceResources.getImage(key);
    }
    return image;
  }

  public static ImageDescriptor getImageDescriptor(String path) {
    Bundle bundle = DflActivator.getInstance().getBundle();
    String key = bundle.getSymbolicName() + path;

    ImageDescriptor desc = JFaceResources.getImageRegistry().getDescriptor(key);
    // Registering here lets a later getImage call for the same path reuse this descriptor.
    if (desc == null) {
      desc = ImageDescriptor.createFromURL(bundle.getEntry(path));
      JFaceResources.getImageRegistry().put(key, desc);
    }
    return desc;
  }

  /**
   * The name is a workbench shared-image key, and the workbench must be running.
   */
  public static Image getInternalImage(String symbolicName) {
    return PlatformUI.getWorkbench().getSharedImages().getImage(symbolicName);
  }

  public static ImageDescriptor getInternalImageDescriptor(String symbolicName) {
    return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(symbolicName);
  }
}
