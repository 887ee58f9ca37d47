/*
 * Eclipse UI plug-in activator for the palette: it keeps the running instance in a static field
 * between start and stop, fills the image registry with the palette icons under string keys, and
 * offers static logging helpers that write to this bundle's log. The icon getters read from that
 * registry, choosing dark variants of the separator and the background when the current theme is
 * the dark Studio theme.
 */
package org.mule.tooling.ui.palette;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.mule.tooling.images.StudioImages;
import org.mule.tooling.templatesrepo.views.TemplatesImages;
import org.mule.tooling.ui.widgets.theme.StudioDarkTheme;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.mule.tooling.utils.LoggingStatus;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class PalettePlugin extends AbstractUIPlugin {

  // The plug-in ID
  public static final String PLUGIN_ID = "org.mule.tooling.ui.palette";

  /**
   * These ids also serve as image-registry keys for the favorites, core and local-modules icons.
   */
  public static final String FAVORITES_ID = "org.mule.tooling.favorites";
  public static final String CORE_ID = "org.mule.tooling.core";
  public static final String LOCAL_MODULES_ID = "org.mule.tooling.local";

  /**
   * These keys are used only inside the image registry below.
   */
  private static final String PALETTE_BACKGROUND = "palette-background";
  private static final String PALETTE_DARK_BACKGROUND = "palette-dark-background";

  private static final String SEPARATOR = "separator";

  private static final String SEPARATOR_DARK = "separator-dark";

  private static final String GENERIC_MODULE = "generic-module";

  private static final String ADD_MODULE = "add-module";

  private static final String EXCHANGE = "exchange";

  // The shared instance
  private static PalettePlugin plugin;

  /**
   * Returns the shared instance
   */
  public static PalettePlugin getDefault() {
    return plugin;
  }

  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);

    // Set after super.start, so getDefault() only returns an instance that has finished starting.
    plugin = this;
  }

  @Override
  public void stop(BundleContext context) throws Exception {
    // Cleared before super.stop; from then on getDefault() returns null.
    plugin = null;
    super.stop(context);
  }

  @Override
  protected void initializeImageRegistry(ImageRegistry reg) {
    // AbstractUIPlugin calls this once, on the first getImageRegistry() call, so every getter
    // below finds these entries.
    super.initializeImageRegistry(reg);
    reg.put(CORE_ID, StudioImages.OBJ_MULE);
    reg.put(FAVORITES_ID, StudioImages.PALETTE_FAVORITES);
    reg.put(ADD_MODULE, StudioImages.PALETTE_ADD_MODULE);
    reg.put(GENERIC_MODULE, StudioImages.PALETTE_MODULE_GENERIC);
    reg.put(SEPARATOR, StudioImages.OBJ_SEPARATOR);
    reg.put(SEPARATOR_DARK, StudioImages.OBJ_SEPARATOR_DARK);
    reg.put(PALETTE_BACKGROUND, StudioImages.VIEWBG_PALETTE);
    reg.put(PALETTE_DARK_BACKGROUND, StudioImages.VIEWBG_PALETTE_DARK);
    reg.put(LOCAL_MODULES_ID, StudioImages.PALETTE_LOCAL_PALETTE);
    reg.put(EXCHANGE, TemplatesImages.TEMPLATES_IMAGE);
  }

  public Image getCoreModuleIcon() {
    return this.getImageRegistry().get(CORE_ID);
  }

  public Image getFavoritesIcon() {
    return this.getImageRegistry().get(FAVORITES_ID);
  }

  public Image getAddModuleIcon() {
    return this.getImageRegistry().get(ADD_MODULE);
  }

  public Image getGenericModuleIcon() {
    return this.getImageRegistry().get(GENERIC_MODULE);
  }

  public Image getSeparatorImage() {
    // The theme is checked on each call, so after a theme switch the next call returns the other
    // image.
    if (ThemeUtils.getCurrentTheme() instanceof StudioDarkTheme) {
      return this.getImageRegistry().get(SEPARATOR_DARK);
    }
    return this.getImageRegistry().get(SEPARATOR);
  }

  public Image getPaletteBackground() {
    if (ThemeUtils.getCurrentTheme() instanceof StudioDarkTheme) {
      return this.getImageRegistry().get(PALETTE_DARK_BACKGROUND);
    }
    return this.getImageRegistry().get(PALETTE_BACKGROUND);
  }

  public Image getPaletteLocalImage() {
    return this.getImageRegistry().get(LOCAL_MODULES_ID);
  }

  public Image getExchangeIcon() {
    return this.getImageRegistry().get(EXCHANGE);
  }

  /**
   * Every logging helper goes through getDefault(), so it needs the plug-in started; before start
   * or after stop getDefault() is null and the call throws NullPointerException.
   */
  public static void logError(String message, Throwable t) {
    getDefault().getLog().log(createLoggingStatus(IStatus.ERROR, message, t));
  }

  public static void logWarning(String message, Throwable t) {
    getDefault().getLog().log(createLoggingStatus(IStatus.WARNING, message, t));
  }

  public static void logWarning(String message) {
    getDefault().getLog().log(createLoggingStatus(IStatus.WARNING, message, null));
  }

  public static void logInfo(String message) {
    getDefault().getLog().log(createLoggingStatus(IStatus.INFO, message, null));
  }

  /**
   * Wraps the severity, message and optional throwable in a LoggingStatus tagged with PLUGIN_ID.
   */
  private static IStatus createLoggingStatus(int type, String message, Throwable t) {
    return new LoggingStatus(type, PLUGIN_ID, message, t);
  }

}
