package org.mule.tooling.maven.ui;

import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * The images of the Maven UI: the plug-in ships none of its own, so they are the platform's shared ones. Loaded on
 * the UI thread.
 */
public class MavenImages {

  /** Console of a Maven run. */
  public static final ImageDescriptor DESC_RUN_MVN = DebugUITools.getImageDescriptor(IDebugUIConstants.IMG_ACT_RUN);

  /** Maven installation test: running, passed, failed. */
  public static final Image BUSY = sharedImage(ISharedImages.IMG_ELCL_SYNCED);
  public static final Image OK_IMAGE = sharedImage(ISharedImages.IMG_OBJS_INFO_TSK);
  public static final Image NOT_OK_IMAGE = sharedImage(ISharedImages.IMG_OBJS_ERROR_TSK);

  private MavenImages() {}

  private static Image sharedImage(String name) {
    return PlatformUI.getWorkbench().getSharedImages().getImage(name);
  }
}
