/*
 * Tests that the greedy flow layout lines children up without wrapping, using children of 30x10,
 * 40x20 and 50x10 in a container placed at (10, 20).
 */
package org.mule.tooling.messageflow.figure;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.junit.jupiter.api.Test;

class GreedyFlowLayoutTest {

  @Test
  void rowNeverWrapsHoweverNarrowItsContainer() {
    IFigure row = container(new GreedyFlowLayout(true), 50, 100);

    // FlowLayout's default spacing of 5 puts the children at x 10, 10+30+5 = 45 and 45+40+5 = 90,
    // past the 50 px width, each top-aligned at its own height.
    assertEquals(new Rectangle(10, 20, 30, 10), child(row, 0));
    assertEquals(new Rectangle(45, 20, 40, 20), child(row, 1));
    assertEquals(new Rectangle(90, 20, 50, 10), child(row, 2));
    // The 50 hint is ignored: 30+5+40+5+50 = 130.
    assertEquals(new Dimension(130, 20), row.getLayoutManager().getPreferredSize(row, 50, -1));
  }

  @Test
  void columnStacksTheChildrenAndCentresThemWhenAskedTo() {
    GreedyFlowLayout layout = new GreedyFlowLayout(false);
    layout.setMinorAlignment(GreedyFlowLayout.ALIGN_CENTER);
    IFigure column = container(layout, 100, 30);

    // Across the column, centring works within the widest child (50), not within the 100 px
    // container: (50-30)/2 = 10 gives x 20 and (50-40)/2 = 5 gives x 15. Down the column, y runs
    // 20, 35, 60.
    assertEquals(new Rectangle(20, 20, 30, 10), child(column, 0));
    assertEquals(new Rectangle(15, 35, 40, 20), child(column, 1));
    assertEquals(new Rectangle(10, 60, 50, 10), child(column, 2));
  }

  private static IFigure container(GreedyFlowLayout layout, int width, int height) {
    IFigure container = new Figure();
    container.setLayoutManager(layout);
    for (Dimension size : new Dimension[] {new Dimension(30, 10), new Dimension(40, 20), new Dimension(50, 10)}) {
      IFigure child = new Figure();
      child.setPreferredSize(size);
      container.add(child);
    }
    container.setBounds(new Rectangle(10, 20, width, height));
    container.validate();
    return container;
  }

  private static Rectangle child(IFigure container, int index) {
    return ((IFigure) container.getChildren().get(index)).getBounds();
  }
}
