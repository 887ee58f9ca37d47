/*
 * Tests that the canvas element provider wraps a draw2d figure as a stylable DOM element whose
 * child nodes wrap the figure's child figures.
 */
package org.mule.tooling.messageflow.css;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.junit.jupiter.api.Test;
import org.w3c.dom.NodeList;

class FigureCanvasElementProviderTest {

  /** The theme walks from the canvas down its figures: each figure is an element that the figures' handler styles. */
  @Test
  void figureIsAStylableElementWhoseChildrenAreItsFiguresChildren() {
    FigureCanvasElementProvider provider = new FigureCanvasElementProvider();
    CSSEngine engine = mock(CSSEngine.class);
    // The mocked engine hands each lookup back to the provider, so child elements come from the
    // same provider, as they would through a real engine.
    when(engine.getElement(any())).thenAnswer(call -> provider.getElement(call.getArgument(0), engine));
    IFigure flow = new Figure();
    IFigure node = new Figure();
    flow.add(node);

    NodeList children = ((FigureElement) provider.getElement(flow, engine)).getChildNodes();

    assertEquals(1, children.getLength());
    // The child element wraps the very figure that was added, not a copy.
    assertSame(node, ((IFigureElement) children.item(0)).getNativeWidget());
    assertEquals("Figure", children.item(0).getLocalName());
  }
}
