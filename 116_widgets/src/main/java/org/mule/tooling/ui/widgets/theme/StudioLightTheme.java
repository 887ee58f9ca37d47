/*
 * The light variant of the theme: a near-white background, black or system colors for text, and
 * darker RGBs for DFL syntax. Like the dark theme, it is a single eagerly created instance behind
 * a private constructor. Many getters return SWT system colors from the current Display, which the
 * display owns and callers must not dispose; the rest create a new Color on every call.
 */
package org.mule.tooling.ui.widgets.theme;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.ui.widgets.WidgetsImages;

public class StudioLightTheme implements IStudioTheme {

  public static final String THEME_ID = "org.mule.tooling.ui.theme.light";
  /**
   * Built at class load; getInstance returns this same object every time.
   */
  private static StudioLightTheme instance = new StudioLightTheme();

  private StudioLightTheme() {}

  @Override
  public String getId() {
    return THEME_ID;
  }

  public static StudioLightTheme getInstance() {
    return instance;
  }

  @Override
  public Color getBackgroundColor() {
    // Only the main background is a custom grey; the list, widget and title backgrounds follow the
    // platform's system colors.
    return new Color(Display.getCurrent(), new RGB(248, 248, 248));
  }

  @Override
  public Color getForegroundColor() {
    // Display.getCurrent() is null outside the UI thread, so these getters must run on the display
    // thread.
    return Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
  }

  @Override
  public Color getAnnotationRulerColor() {
    return new Color(Display.getCurrent(), new RGB(101, 108, 101));
  }

  @Override
  public Color getDescriptionForegroundColor() {
    return Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
  }

  @Override
  public Color getTitleBackgrundColor() {
    return Display.getCurrent().getSystemColor(SWT.COLOR_TITLE_BACKGROUND);
  }

  @Override
  public Color getListBackgroundColor() {
    return Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND);
  }

  @Override
  public Color getWidgetBackgroundColor() {
    return Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
  }

  @Override
  public String getApiConsolePath() {
    // Theme-specific resource names; the dark theme uses index-dark.html, welcome-dark and a PNG
    // logo instead.
    return "index.html";
  }

  @Override
  public Image getCloseButtonImage() {
    return WidgetsImages.getImage("/icons/notification/close-16x16.png");
  }

  @Override
  public String getDflImgFolder() {
    // With this folder, getImageThemeRelativePath maps "icons/a.png" to itself, so light images
    // come from the unprefixed icons folder.
    return "icons/";
  }

  @Override
  public RGB getDFLKeywordColor() {
    // Near-black keywords and mid greys for comments and numbers; the other DFL tokens get darker
    // hues than in the dark theme.
    return new RGB(3, 3, 3);
  }

  @Override
  public RGB getDFLCommentColor() {
    return new RGB(100, 100, 100);
  }

  @Override
  public RGB getDFLStringColor() {
    return new RGB(1, 126, 16);
  }

  @Override
  public RGB getDFLNumberColor() {
    return new RGB(90, 90, 90);
  }

  @Override
  public RGB getDFLTaskColor() {
    return new RGB(79, 117, 156);
  }

  @Override
  public RGB getDFLVariableColor() {
    return new RGB(153, 105, 15);
  }

  @Override
  public RGB getDFLKeyColor() {
    return new RGB(62, 89, 176);
  }

  @Override
  public RGB getDFLDirectiveColor() {
    return new RGB(110, 110, 110);
  }

  @Override
  public RGB getDFLNamespaceColor() {
    return new RGB(53, 124, 130);
  }

  @Override
  public RGB getDFLTypeColor() {
    return new RGB(129, 37, 95);
  }

  @Override
  public Color getGreenColor() {
    // Dark system green and magenta, where the dark theme uses the bright ones.
    return Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN);
  }

  @Override
  public Color getMagentaColor() {
    return Display.getCurrent().getSystemColor(SWT.COLOR_DARK_MAGENTA);
  }

  @Override
  public Color getHighlightBackgroundColor() {
    // The highlight follows the platform's light widget shadow.
    return Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW);
  }

  @Override
  public String getWelcomePageCss() {
    return "welcome";
  }

  @Override
  public String getWelcomePageLogoImg() {
    return "studio-logo.svg";
  }

  @Override
  public Color getPaletteFiltersForeground() {
    return Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
  }

  @Override
  public Color getDebuggerStringColor() {
    // The debugger text colors are all system colors here: blue strings, dark red names, black
    // default and dark blue highlight.
    return Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
  }

  @Override
  public Color getDebuggerVarNameColor() {
    return Display.getCurrent().getSystemColor(SWT.COLOR_DARK_RED);
  }
  
  @Override
  public Color getDebuggerDefaultColor() {
    return Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
  }

  @Override
  public Color getDebuggerHighlightColor() {
    return Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE);
  }
  
  @Override
  public Color getDebuggerErrorHighlightColor() {
    return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
  }

  @Override
  public Color getDebuggerVariablesTreeSelectionColor() {
    // Created without a Device argument, as are the notification and chip colors below.
    return new Color(128, 128, 255);
  }

  @Override
  public Color getNotificationToolItemForegroundColor() {
    return new Color(60, 60, 60);
  }

  @Override
  public Image getInfoImageIcon() {
    return WidgetsImages.getImage("icons/info-blue-icon.png");
  }

  @Override
  public Color getChipsTextColor() {
    // Chips are white text on mid grey, turning to black text on a lighter grey when hovered.
    return Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
  }

  @Override
  public Color getChipsBackgroundColor() {
    return new Color(109, 109, 109);
  }

  @Override
  public Color getChipsCloseXColor() {
    return new Color(240, 240, 240);
  }

  @Override
  public Color getChipsCloseBackgroundColor() {
    return new Color(109, 109, 109);
  }

  @Override
  public Color getChipsHoverTextColor() {
    return Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
  }

  @Override
  public Color getChipsHoverBackgroundColor() {
    return new Color(180, 180, 180);
  }

  @Override
  public Color getChipsHoverCloseXColor() {
    // The hover X is near-black against the 180 grey hover background.
    return new Color(30, 30, 30);
  }

  @Override
  public Color getChipsHoverCloseBackgroundColor() {
    return new Color(180, 180, 180);
  }
}
