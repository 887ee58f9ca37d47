/*
 * Holds the shared colors, fonts and text stylers for the graphical DataWeave UI, all created once
 * when the class is first loaded. Most colors are fixed RGB palettes; a few come from the current
 * theme or from system colors, and the syntax colors come from DFLColors. The stylers combine
 * these colors and fonts through createStylerFor, and a static block builds two larger fonts from
 * the default JFace font. Because Display.getCurrent() is used, the class must first be loaded on
 * the SWT UI thread.
 */
package org.mule.tooling.dfl.ui.graphical;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;
import org.mule.tooling.dfl.ui.highlighting.DFLColors;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.mule.tooling.ui.widgets.util.WidgetUtils;

public final class WeaveUIConstants {

  public static final int ROW_HEIGHT = 25;

  public static final Color CORE_BLUE_3 = new Color(Display.getDefault(), 0, 162, 223);
  public static final Color CORE_BLUE_1 = new Color(Display.getDefault(), 171, 226, 245);
  public static final Color CORE_BLUE_2 = new Color(Display.getDefault(), 72, 193, 237);
  public static final Color CORE_BLUE_4 = new Color(Display.getDefault(), 8, 114, 153);
  public static final Color CORE_BLUE_5 = new Color(Display.getDefault(), 17, 68, 89);

  public static final Color ROBUST_BLUE_3 = new Color(Display.getDefault(), 80, 103, 115);
  public static final Color ROBUST_BLUE_1 = new Color(Display.getDefault(), 161, 177, 184);
  public static final Color ROBUST_BLUE_2 = new Color(Display.getDefault(), 107, 138, 153);
  public static final Color ROBUST_BLUE_4 = new Color(Display.getDefault(), 50, 68, 77);
  public static final Color ROBUST_BLUE_5 = new Color(Display.getDefault(), 39, 47, 51);

  public static final Color FUTURE_GREEN_3 = new Color(Display.getDefault(), 23, 188, 101);
  public static final Color FUTURE_GREEN_1 = new Color(Display.getDefault(), 170, 242, 203);
  public static final Color FUTURE_GREEN_2 = new Color(Display.getDefault(), 51, 204, 122);
  public static final Color FUTURE_GREEN_4 = new Color(Display.getDefault(), 14, 140, 72);
  public static final Color FUTURE_GREEN_5 = new Color(Display.getDefault(), 23, 77, 48);

  public static final Color ALUMINUM_1 = new Color(Display.getDefault(), 249, 250, 251);
  /**
   * Taken from the theme at class load, so this value and WHITE both hold the theme background and
   * do not change if the theme changes later.
   */
  public static final Color ALUMINUM_2 = ThemeUtils.getCurrentTheme().getBackgroundColor();
  public static final Color ALUMINUM_3 = new Color(Display.getDefault(), 232, 233, 234);
  public static final Color ALUMINUM_4 = new Color(Display.getDefault(), 202, 203, 204);
  public static final Color ALUMINUM_5 = ThemeUtils.getCurrentTheme().getForegroundColor();
  public static final Color ALUMINUM_DATA_TYPE = ThemeUtils.getCurrentTheme().getAnnotationRulerColor();

  public static final Color STEEL_1 = new Color(Display.getDefault(), 107, 108, 109);
  public static final Color STEEL_2 = new Color(Display.getDefault(), 88, 89, 90);
  public static final Color STEEL_3 = new Color(Display.getDefault(), 58, 59, 60);
  public static final Color STEEL_4 = new Color(Display.getDefault(), 38, 39, 40);
  public static final Color STEEL_5 = new Color(Display.getDefault(), 18, 19, 20);

  public static final Color YELLOW_3 = new Color(Display.getDefault(), 242, 190, 36);
  public static final Color VIRIDIAN_3 = new Color(Display.getDefault(), 0, 180, 157);
  public static final Color TEAL_3 = new Color(Display.getDefault(), 0, 181, 209);
  public static final Color NAVY_3 = new Color(Display.getDefault(), 23, 139, 234);
  public static final Color INDIGO_3 = new Color(Display.getDefault(), 94, 102, 249);
  public static final Color VIOLET_3 = new Color(Display.getDefault(), 154, 99, 249);
  public static final Color RED_3 = new Color(Display.getDefault(), 209, 52, 78);

  /**
   * Each syntax color copies the RGB that DFLColors gives for that token kind into a new Color on
   * the default display.
   */
  public static final Color STRING_COLOR = new Color(Display.getDefault(), DFLColors.STRING.getColor());
  public static final Color NUMBER_COLOR = new Color(Display.getDefault(), DFLColors.NUMBER.getColor());
  public static final Color KEYWORD_COLOR = new Color(Display.getDefault(), DFLColors.KEYWORD.getColor());
  public static final Color VARIABLE_COLOR = new Color(Display.getDefault(), DFLColors.VARIABLE.getColor());
  public static final Color TYPE_COLOR = new Color(Display.getDefault(), DFLColors.TYPE.getColor());
  /**
   * Display.getCurrent() returns a display only on the UI thread, so loading this class on any
   * other thread leaves no display to ask for the system color.
   */
  public static final Color LIGHT_GRAY = Display.getCurrent().getSystemColor(SWT.COLOR_GRAY);
  public static final Color WHITE = ThemeUtils.getCurrentTheme().getBackgroundColor();
  public static final Color BLACK = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);

  /**
   * The regular and bold fonts come from the shared JFace registry, which owns them, so the
   * stylers below reuse them rather than creating fonts.
   */
  public static final Font DEFAULT_TEXT_FONT = JFaceResources.getFontRegistry().get(JFaceResources.DEFAULT_FONT);
  public static final Font DEFAULT_KEYWORD_FONT = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);

  /**
   * Static fields are set in the order written, so these stylers must stay below the colors and
   * fonts they use; moved above them, they would capture null.
   */
  public static final StyledString.Styler STRING_STYLE = createStylerFor(STRING_COLOR, DEFAULT_TEXT_FONT);
  public static final StyledString.Styler NUMBER_STYLE = createStylerFor(NUMBER_COLOR, DEFAULT_TEXT_FONT);
  public static final StyledString.Styler KEYWORD_STYLE = createStylerFor(KEYWORD_COLOR, DEFAULT_KEYWORD_FONT);
  public static final StyledString.Styler DEFAULT_STYLE = createStylerFor(BLACK, DEFAULT_TEXT_FONT);
  public static final StyledString.Styler TYPE_STYLE = createStylerFor(TYPE_COLOR, DEFAULT_TEXT_FONT);
  public static final StyledString.Styler VARIABLE_STYLE = createStylerFor(VARIABLE_COLOR, DEFAULT_TEXT_FONT);

  /**
   * Module names are drawn in system gray with the italic form of the default font.
   */
  public static final StyledString.Styler MODULE_STYLE = createStylerFor(LIGHT_GRAY, JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT));

  public static Font CODE_FONT;
  public static Font TITLE_FONT;

  static {
    // Takes the first FontData of the default font, sets its height to 16 points and makes a new
    // Font on the WidgetUtils display from it.
    FontData fontData = JFaceResources.getFontRegistry().get(JFaceResources.DEFAULT_FONT).getFontData()[0];
    fontData.setHeight(16);
    CODE_FONT = new Font(WidgetUtils.getDisplay(), fontData);

    // Does the same from the bold default font at 26 points to get the title font.
    FontData fontData2 = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT).getFontData()[0];
    fontData2.setHeight(26);
    TITLE_FONT = new Font(WidgetUtils.getDisplay(), fontData2);
  }

  /**
   * The returned styler keeps the given color and font and sets both on each TextStyle it is
   * applied to, so one styler can be shared by many StyledStrings.
   */
  public static StyledString.Styler createStylerFor(Color foregroundColor, Font font) {
    return new StyledString.Styler() {

      @Override
      public void applyStyles(TextStyle textStyle) {
        textStyle.foreground = foregroundColor;
        textStyle.font = font;
      }
    };
  }

  // prevent instantiation
  private WeaveUIConstants() {
  }
}
