package org.mule.tooling.messageflow.figure;

import org.eclipse.draw2d.LineBorder;
import org.eclipse.swt.graphics.Color;

/**
 * The plain one-pixel frame of a splitter pattern, in the colour the theme gives it.
 */
public class SplitterSimpleBorder extends LineBorder {

  public SplitterSimpleBorder(Color color) {
    super(color);
  }
}
