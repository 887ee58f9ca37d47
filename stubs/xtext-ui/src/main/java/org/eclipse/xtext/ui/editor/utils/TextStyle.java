// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.utils.TextStyle: colour, background and font style of one
// highlighting.
package org.eclipse.xtext.ui.editor.utils;

import org.eclipse.swt.graphics.RGB;

public class TextStyle {

  private RGB color;
  private RGB backgroundColor;
  private int style;

  public TextStyle copy() {
    TextStyle copy = new TextStyle();
    copy.color = color;
    copy.backgroundColor = backgroundColor;
    copy.style = style;
    return copy;
  }

  public RGB getColor() {
    return color;
  }

  public void setColor(RGB color) {
    this.color = color;
  }

  public RGB getBackgroundColor() {
    return backgroundColor;
  }

  public void setBackgroundColor(RGB backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  public int getStyle() {
    return style;
  }

  public void setStyle(int style) {
    this.style = style;
  }
}
