package org.mule.tooling.messageflow.figure;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.FlowLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * A flow layout that never wraps: it lays all the visible children in one line (a row when horizontal, a column when
 * not), each at its preferred size, taking all the room it needs however narrow its container. Minor spacing is the gap
 * between neighbours; the minor alignment places each child across the line, the major alignment places the line in
 * the room it has to spare.
 */
public class GreedyFlowLayout extends FlowLayout {

  public GreedyFlowLayout(boolean horizontal) {
    super(horizontal);
  }

  /**
   * The size of the one line, whatever the hints.
   */
  @Override
  protected Dimension calculatePreferredSize(IFigure container, int wHint, int hHint) {
    return super.calculatePreferredSize(container, -1, -1);
  }

  @Override
  public void layout(IFigure parent) {
    Rectangle area = transposer.t(parent.getClientArea());
    List<IFigure> children = new ArrayList<>();
    List<Dimension> sizes = new ArrayList<>();
    int lineWidth = 0;
    int lineHeight = 0;
    for (Object child : parent.getChildren()) {
      IFigure figure = (IFigure) child;
      if (figure.isVisible()) {
        Dimension size = transposer.t(getChildSize(figure, -1, -1));
        children.add(figure);
        sizes.add(size);
        lineWidth += size.width + (lineWidth > 0 ? minorSpacing : 0);
        lineHeight = Math.max(lineHeight, size.height);
      }
    }
    // relative to the client area: setBoundsOfChild moves the bounds to it
    int x = offset(majorAlignment, area.width - lineWidth);
    for (int i = 0; i < children.size(); i++) {
      Dimension size = sizes.get(i);
      int height = fill ? lineHeight : size.height;
      int y = offset(minorAlignment, lineHeight - height);
      setBoundsOfChild(parent, children.get(i), transposer.t(new Rectangle(x, y, size.width, height)));
      x += size.width + minorSpacing;
    }
  }

  private static int offset(int alignment, int room) {
    if (room <= 0 || alignment == ALIGN_LEFTTOP) {
      return 0;
    }
    return alignment == ALIGN_CENTER ? room / 2 : room;
  }
}
