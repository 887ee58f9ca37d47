/*
 * The contract for a visual theme: a stable id, colors and images for many UI parts, resource
 * names for theme-dependent pages, and plain RGB values for the DFL syntax colors. Each
 * implementation decides whether a given Color is created fresh or taken from the display's system
 * colors.
 */
package org.mule.tooling.ui.widgets.theme;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

public interface IStudioTheme {

  /**
   * Each implementation returns its own THEME_ID constant here.
   */
  String getId();

  Color getBackgroundColor();

  Color getForegroundColor();

  Color getListBackgroundColor();

  Color getWidgetBackgroundColor();

  String getApiConsolePath();

  Image getCloseButtonImage();

  String getDflImgFolder();

  Color getAnnotationRulerColor();

  RGB getDFLKeywordColor();

  RGB getDFLCommentColor();

  RGB getDFLStringColor();

  RGB getDFLNumberColor();

  RGB getDFLTaskColor();

  RGB getDFLVariableColor();

  RGB getDFLKeyColor();

  RGB getDFLDirectiveColor();

  RGB getDFLNamespaceColor();

  RGB getDFLTypeColor();

  Color getDescriptionForegroundColor();

  Color getGreenColor();

  Color getMagentaColor();

  Color getHighlightBackgroundColor();

  String getWelcomePageCss();

  String getWelcomePageLogoImg();

  Color getPaletteFiltersForeground();

  Color getDebuggerStringColor();

  Color getDebuggerVarNameColor();

  Color getDebuggerDefaultColor();

  Color getDebuggerHighlightColor();

  Color getDebuggerErrorHighlightColor();

  Color getDebuggerVariablesTreeSelectionColor();

  Color getTitleBackgrundColor();

  Color getNotificationToolItemForegroundColor();

  Image getInfoImageIcon();

  Color getChipsTextColor();

  Color getChipsBackgroundColor();

  Color getChipsCloseXColor();

  Color getChipsCloseBackgroundColor();

  Color getChipsHoverTextColor();

  Color getChipsHoverBackgroundColor();

  Color getChipsHoverCloseXColor();

  Color getChipsHoverCloseBackgroundColor();

  /**
   * Where this theme keeps its variant of an image of the "icons/" folder: the theme's image folder (e.g.
   * "icons/x.png" is "icons/dark/x.png" in the dark theme); other paths stay as they are.
   */
  default String getImageThemeRelativePath(String imagePath) {
    // substring skips the six characters of "icons/". A path with a leading slash, such as
    // "/icons/a.png", does not match the prefix and is returned as it is.
    return imagePath.startsWith("icons/") ? getDflImgFolder() + imagePath.substring("icons/".length()) : imagePath;
  }
}
