/*
 * Places a lane's children in one horizontal row with 35 px gaps. Each child is shifted vertically
 * so that its middle lines up with the request middle line computed by FlowDimensionsCalculator
 * across all children. Both layout and calculatePreferredSize recompute those flow dimensions and
 * store them, so getFlowDimensions returns whichever was computed most recently. The preferred
 * size is the children's widths plus the gaps, by the request height, plus the container's insets.
 */
package org.mule.tooling.messageflow.figure;

import java.util.List;

import org.eclipse.draw2d.AbstractLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.mule.tooling.messageflow.layout.FlowDimensions;
import org.mule.tooling.messageflow.layout.FlowDimensionsAware;
import org.mule.tooling.messageflow.layout.FlowDimensionsCalculator;

public class CompartmentLaneLayout extends AbstractLayout implements FlowDimensionsAware {

    protected static final int INTER_NODE_SPACING = 35;
    private FlowDimensions flowDimensions;

    @Override
    public void layout(IFigure nestedContainer) {
        List<? extends IFigure> children = nestedContainer.getChildren();

        // Process the different usages that we need in the calculation of the layout
        FlowDimensionsCalculator calculator = FlowDimensionsCalculator.getInstance();
        FlowDimensions dimensions = calculator.calculate(children);

        this.setFlowDimensions(dimensions);

        int xOffset = 0;
        // For example, children 50 and 80 px wide get x = 0 and x = 85.
        for (IFigure figure : children) {
            Dimension childPrefSize = figure.getPreferredSize();

            // Centers the flow vertically with respect to the request/response connectors
            int distanceToMiddleY = FlowDimensionsCalculator.calculateDistanceToMiddleY(figure);
            // For example, a request middle of 40 and a child middle 15 px below its top put the
            // child at y = 25.
            int yOffset = dimensions.getRequestMiddle() - distanceToMiddleY;

            // Uses the dimension of it's own child to calculate the bounds
            Rectangle bounds = new Rectangle(xOffset, yOffset, childPrefSize.width, childPrefSize.height);

            this.setBoundsOfChild(nestedContainer, figure, bounds);
            // The spacing is added after each child, including the last, but xOffset is not used
            // once the loop ends.
            xOffset += childPrefSize.width;
            xOffset += INTER_NODE_SPACING;
        }
    }

    @Override
    protected Dimension calculatePreferredSize(IFigure nestedContainer, int wHint, int hHint) {
        List<? extends IFigure> flowChildren = nestedContainer.getChildren();

        // Process the different usages that we need in the calculation of the layout
        FlowDimensions dimensions = FlowDimensionsCalculator.getInstance().calculate(flowChildren);

        this.setFlowDimensions(dimensions);

        // Gets the approximate minimum size containing our children
        int totalWidth = this.calculateWidth(nestedContainer);
        int requestHeight = dimensions.getRequestHeight();
        int prefHeight = requestHeight;

        int insetWidth = nestedContainer.getInsets().getWidth();
        int insetHeight = nestedContainer.getInsets().getHeight();

        // The width and height come from the children only, so insets are added here; the union
        // then keeps the result at least as large as the border's preferred size.
        Dimension preferred = new Dimension(totalWidth + insetWidth, prefHeight + insetHeight);

        preferred.union(getBorderPreferredSize(nestedContainer));
        return preferred;
    }

    /**
     * Sums the children's preferred widths plus one 35 px gap between each neighboring pair. For
     * example, widths 40, 50 and 60 give 150 + 70 = 220; a container with no children gives 0.
     */
    protected int calculateWidth(IFigure container) {
        int currWidth = 0;
        List<? extends IFigure> children = container.getChildren();
        for (IFigure child : children) {
            Dimension childPref = child.getPreferredSize();
            currWidth += childPref.width;
        }
        if (children.size() > 0) {
            currWidth += INTER_NODE_SPACING * (children.size() - 1);
        }
        return currWidth;
    }

    /**
     * Bounds are computed relative to the client area's origin, so they are shifted by it here.
     * Rectangle.SINGLETON is a shared scratch object, so it must be read right after getClientArea
     * fills it.
     */
    protected void setBoundsOfChild(IFigure parent, IFigure child, Rectangle bounds) {
        parent.getClientArea(Rectangle.SINGLETON);
        bounds.translate(Rectangle.SINGLETON.x, Rectangle.SINGLETON.y);
        child.setBounds(bounds);
    }

    @Override
    public FlowDimensions getFlowDimensions() {
        return flowDimensions;
    }

    protected void setFlowDimensions(FlowDimensions flowDimensions) {
        this.flowDimensions = flowDimensions;
    }


}
