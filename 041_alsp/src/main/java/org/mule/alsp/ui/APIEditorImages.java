package org.mule.alsp.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceLocator;
import org.mule.alsp.ALSPlugin;

/**
 * Images of the API editor's wizards, read from the plug-in's icons folder; null when absent, so
 * the wizard shows the default banner.
 */
public final class APIEditorImages {

  public static final ImageDescriptor DESC_NEW_API_SPEC_FILE_BANNER = descriptor("icons/wizban/new_api_spec_file.png");
  public static final ImageDescriptor DESC_NEW_API_FRAG_FILE_BANNER = descriptor("icons/wizban/new_api_fragment_file.png");

  private APIEditorImages() {
  }

  private static ImageDescriptor descriptor(String path) {
    return ResourceLocator.imageDescriptorFromBundle(ALSPlugin.PLUGIN_ID, path).orElse(null);
  }
}
