/*
 * Adapts a draw2d FigureCanvas to the e4 CSS DOM so that style rules can match it. The element's
 * single child is the canvas's root figure, and its parent is the CSS element of the canvas's SWT
 * parent.
 */
package org.mule.tooling.messageflow.css;

import java.util.ArrayList;

import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.IFigure;
import org.eclipse.e4.ui.css.core.dom.ArrayNodeList;
import org.eclipse.e4.ui.css.core.engine.CSSEngine;
import org.eclipse.e4.ui.css.swt.dom.WidgetElement;
import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FigureCanvasElement extends WidgetElement {

    FigureCanvas nativeWidget;

    public FigureCanvasElement(FigureCanvas nativeWidget, CSSEngine engine) {
        super(nativeWidget, engine);
        this.nativeWidget = nativeWidget;
    }

    @Override
    public NodeList getChildNodes() {
        // Exactly one child is exposed: the canvas's contents figure.
        ArrayList<IFigure> visible = new ArrayList<IFigure>();
        visible.add(nativeWidget.getContents());
        return new ArrayNodeList(visible, engine);
    }

    @Override
    public Node getParentNode() {
        Composite parent = nativeWidget.getParent();
        // A canvas with no parent composite has no parent node, and null is returned.
        if (parent != null) {
            Element element = getElement(parent);
            return element;
        }

        return null;
    }

}
