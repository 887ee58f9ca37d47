/*
 * Defines a source of one live value, shown as optional text, together with the styler used to
 * draw it. Implementers only need getLiveData; the default style draws in black italic.
 */
package org.mule.tooling.dfl.ui.graphical.livedata;

import java.util.Optional;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;

/**
 * In charge of providing live data and the style to show it with.
 */
public interface ILiveDataProvider {

  /**
   * Resolved when the interface is initialized, which needs the UI thread because
   * Display.getCurrent() returns a display only there.
   */
  Color BLACK = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
  StyledString.Styler DEFAULT_STYLE = new StyledString.Styler() {

    @Override
    public void applyStyles(TextStyle textStyle) {
      textStyle.foreground = BLACK;
      // The italic font is looked up in the JFace registry each time the style is applied.
      textStyle.font = JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT);
    }
  };

  Optional<String> getLiveData();

  default StyledString.Styler getStyle() {
    return DEFAULT_STYLE;
  }

}
