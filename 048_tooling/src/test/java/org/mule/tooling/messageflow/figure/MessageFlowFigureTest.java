/*
 * Tests how the message flow canvas places two 100x40 flows in a 400 px wide figure of a chosen
 * height, and what client area remains after layout.
 */
package org.mule.tooling.messageflow.figure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.junit.jupiter.api.Test;

class MessageFlowFigureTest {

  // Two flows 40 high, 15 apart, need 95 px; the 7 px margin takes 14 of the figure's height.
  @Test
  void flowsStayInOneColumnUntilTheyOverrunTheHeightByMoreThanTheExtraRoom() {
    // A client height of 90 falls 5 short of 95 and keeps one column; 89 falls 6 short and starts
    // a second column.
    IFigure fits = canvas(95 - 5 + 14);
    assertEquals(x(fits, 0), x(fits, 1));

    IFigure wraps = canvas(95 - 6 + 14);
    assertNotEquals(x(wraps, 0), x(wraps, 1));
  }

  @Test
  void theExtraRoomIsGoneOnceLaidOut() {
    IFigure canvas = canvas(200);
    // After layout only the margin is taken off the height: 200 - 14 = 186.
    assertEquals(200 - 14, canvas.getClientArea().height);
  }

  private static IFigure canvas(int height) {
    MessageFlowFigure canvas = new MessageFlowFigure();
    for (int i = 0; i < 2; i++) {
      IFigure flow = new Figure();
      flow.setPreferredSize(new Dimension(100, 40));
      canvas.add(flow);
    }
    canvas.setBounds(new Rectangle(0, 0, 400, height));
    canvas.validate();
    return canvas;
  }

  private static int x(IFigure canvas, int index) {
    return ((IFigure) canvas.getChildren().get(index)).getBounds().x;
  }
}
