/*
 * The dark variant of the theme: dark greys for backgrounds, light greys for text, and brighter
 * RGBs for DFL syntax and debugger colors. There is a single eagerly created instance, reached
 * through getInstance because the constructor is private. Getters that call new Color return a
 * fresh object on every call. System-color getters return colors owned by the current Display,
 * which callers must not dispose.
 */
package org.mule.tooling.ui.widgets.theme;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.ui.widgets.WidgetsImages;

public class StudioDarkTheme implements IStudioTheme {

  public static final String THEME_ID = "org.mule.tooling.ui.theme.dark";
  /**
   * Created when the class loads, so getInstance never returns null and needs no locking.
   */
  private static StudioDarkTheme instance = new StudioDarkTheme();

  private StudioDarkTheme() {}

  @Override
  public String getId() {
    return THEME_ID;
  }

  public static StudioDarkTheme getInstance() {
    return instance;
  }

  @Override
  public Color getBackgroundColor() {
    // Display.getCurrent() is null off the UI thread, so this and the other Display-based getters
    // are meant to run on the SWT display thread.
    return new Color(Display.getCurrent(), new RGB(47, 47, 47));
  }

  @Override
  public Color getForegroundColor() {
    return new Color(Display.getCurrent(), new RGB(223, 223, 223));
  }

  @Override
  public Color getAnnotationRulerColor() {
    return new Color(Display.getCurrent(), new RGB(156, 156, 156));
  }

  @Override
  public Color getTitleBackgrundColor() {
    // The same grey as the main and list backgrounds.
    return new Color(Display.getCurrent(), new RGB(47, 47, 47));
  }

  @Override
  public Color getListBackgroundColor() {
    return new Color(Display.getCurrent(), new RGB(47, 47, 47));
  }

  @Override
  public Color getWidgetBackgroundColor() {
    // Slightly darker than the main background: 34 against 47 per channel.
    return new Color(Display.getCurrent(), new RGB(34, 34, 34));
  }

  @Override
  public Color getDescriptionForegroundColor() {
    return new Color(Display.getCurrent(), new RGB(149, 150, 151));
  }

  @Override
  public String getApiConsolePath() {
    // Dark counterparts of the light theme's index.html, welcome and studio-logo.svg names.
    return "index-dark.html";
  }

  @Override
  public Image getCloseButtonImage() {
    // This path starts with '/', so getImageThemeRelativePath would leave it unchanged.
    return WidgetsImages.getImage("/icons/notification/dark-close-16x16.png");
  }

  @Override
  public String getDflImgFolder() {
    // The trailing slash matters because getImageThemeRelativePath appends the rest of the path
    // directly: "icons/sub/a.png" becomes "icons/dark/sub/a.png".
    return "icons/dark/";
  }

  @Override
  public RGB getDFLKeywordColor() {
    // The DFL getters return bare RGB values with no Display, so callers choose how to turn them
    // into colors.
    return new RGB(211, 211, 211);
  }

  @Override
  public RGB getDFLCommentColor() {
    return new RGB(205, 183, 183);
  }

  @Override
  public RGB getDFLStringColor() {
    return new RGB(7, 229, 106);
  }

  @Override
  public RGB getDFLNumberColor() {
    return new RGB(203, 203, 203);
  }

  @Override
  public RGB getDFLTaskColor() {
    return new RGB(161, 201, 243);
  }

  @Override
  public RGB getDFLVariableColor() {
    return new RGB(255, 183, 51);
  }

  @Override
  public RGB getDFLKeyColor() {
    return new RGB(80, 203, 228);
  }

  @Override
  public RGB getDFLDirectiveColor() {
    return new RGB(202, 202, 202);
  }

  @Override
  public RGB getDFLNamespaceColor() {
    return new RGB(152, 208, 213);
  }

  @Override
  public RGB getDFLTypeColor() {
    return new RGB(243, 179, 217);
  }

  @Override
  public Color getGreenColor() {
    // Full system green and magenta here, where the light theme uses the dark variants.
    return Display.getCurrent().getSystemColor(SWT.COLOR_GREEN);
  }

  @Override
  public Color getMagentaColor() {
    return Display.getCurrent().getSystemColor(SWT.COLOR_MAGENTA);
  }

  @Override
  public Color getHighlightBackgroundColor() {
    // A near-black highlight, darker than the widget background of 34.
    return new Color(Display.getCurrent(), new RGB(14, 14, 14));
  }

  @Override
  public String getWelcomePageCss() {
    return "welcome-dark";
  }

  @Override
  public String getWelcomePageLogoImg() {
    return "studio-logo-dark.png";
  }

  @Override
  public Color getPaletteFiltersForeground() {
    return new Color(Display.getCurrent(), new RGB(150, 150, 150));
  }

  @Override
  public Color getDebuggerStringColor() {
    return new Color(Display.getCurrent(), new RGB(23, 198, 163));
  }

  @Override
  public Color getDebuggerVarNameColor() {
    return new Color(Display.getCurrent(), new RGB(167, 236, 33));
  }

  @Override
  public Color getDebuggerDefaultColor() {
    return new Color(Display.getCurrent(), new RGB(3, 168, 216));
  }

  @Override
  public Color getDebuggerHighlightColor() {
    return new Color(Display.getCurrent(), new RGB(65, 141, 228));
  }

  @Override
  public Color getDebuggerErrorHighlightColor() {
    // Both themes use the same system red.
    return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
  }
  
  @Override
  public Color getDebuggerVariablesTreeSelectionColor() {
    return new Color(Display.getCurrent(), new RGB(128, 128, 128));
  }

  @Override
  public Color getNotificationToolItemForegroundColor() {
    // Built with the constructor that takes no Device, unlike the Display-based colors above.
    return new Color(223, 223, 223);
  }

  @Override
  public Image getInfoImageIcon() {
    return WidgetsImages.getImage("icons/info-grey-icon.png");
  }

  @Override
  public Color getChipsTextColor() {
    // Chip text is system white on a blue background, switching to system black on pale blue when
    // hovered.
    return Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
  }

  @Override
  public Color getChipsBackgroundColor() {
    return new Color(1, 118, 211);
  }

  @Override
  public Color getChipsCloseXColor() {
    return new Color(252, 252, 252);
  }

  @Override
  public Color getChipsCloseBackgroundColor() {
    // The close area shares the chip background, so only the X color stands out.
    return new Color(1, 118, 211);
  }

  @Override
  public Color getChipsHoverTextColor() {
    return Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
  }

  @Override
  public Color getChipsHoverBackgroundColor() {
    return new Color(238, 244, 255);
  }

  @Override
  public Color getChipsHoverCloseXColor() {
    return new Color(75, 75, 75);
  }

  @Override
  public Color getChipsHoverCloseBackgroundColor() {
    return new Color(238, 244, 255);
  }
}
