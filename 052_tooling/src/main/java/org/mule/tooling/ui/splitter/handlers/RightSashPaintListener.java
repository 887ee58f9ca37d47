/*
 * Supplies fixed paint values to the inherited sash-painting base class: white for both the left
 * and right colors, and an x range from 0 to 3.
 */
package org.mule.tooling.ui.splitter.handlers;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Sash;
import org.mule.tooling.dfl.ui.css.IMappingIndicatorStyle;
import org.mule.tooling.dfl.ui.graphical.WeaveUIConstants;
import org.mule.tooling.ui.splitter.Splitter;

public class RightSashPaintListener extends AbstractSashPaintListener {

  public RightSashPaintListener(final Splitter splitter, final Sash sash, IMappingIndicatorStyle style) {
    super(splitter, sash, style);

  }

  @Override
  public Color getLeftColor() {
    return WeaveUIConstants.WHITE;
  }

  @Override
  public Color getRightColor() {
    return WeaveUIConstants.WHITE;
  }

  @Override
  public int getInitialCoordX() {
    return 0;
  }

  /**
   * The end is computed from the start, so the span stays 3 wide if getInitialCoordX changes; here
   * 0 + 3 = 3.
   */
  @Override
  public int getFinalCoordX() {
    return getInitialCoordX() + 3;
  }

}
