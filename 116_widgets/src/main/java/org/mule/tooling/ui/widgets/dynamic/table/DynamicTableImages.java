/*
 * Shared images for the dynamic table, read once when the class loads. They are an error
 * decoration from JFace's field decoration registry and add, edit, remove and remove-all
 * descriptors from the workbench's shared images.
 */
package org.mule.tooling.ui.widgets.dynamic.table;

import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public class DynamicTableImages {

  public static Image ERROR_IMAGE = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR)
      .getImage();
  /**
   * Loading this class needs a running workbench, since PlatformUI.getWorkbench() is called during
   * static initialisation.
   */
  public static ImageDescriptor ADD_PARAMETER_IMAGE = PlatformUI.getWorkbench().getSharedImages()
      .getImageDescriptor(ISharedImages.IMG_OBJ_ADD);
  public static ImageDescriptor EDIT_PARAMETER_IMAGE = PlatformUI.getWorkbench().getSharedImages()
      .getImageDescriptor(ISharedImages.IMG_ETOOL_PRINT_EDIT);
  public static ImageDescriptor REMOVE_PARAMETER_IMAGE = PlatformUI.getWorkbench().getSharedImages()
      .getImageDescriptor(ISharedImages.IMG_ELCL_REMOVE);
  public static ImageDescriptor REMOVE_ALL_PARAMETER_IMAGE = PlatformUI.getWorkbench().getSharedImages()
      .getImageDescriptor(ISharedImages.IMG_ELCL_REMOVEALL);
}
