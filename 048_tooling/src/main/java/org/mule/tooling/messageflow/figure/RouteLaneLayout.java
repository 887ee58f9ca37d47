/*
 * Lays out a lane's children in a single left-to-right row, 35 px apart. Each child is moved
 * vertically so that its middle lines up with the shared request middle from
 * FlowDimensionsCalculator, and those dimensions are stored through setFlowDimensions for the
 * superclass.
 */
package org.mule.tooling.messageflow.figure;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.mule.tooling.messageflow.layout.FlowDimensions;
import org.mule.tooling.messageflow.layout.FlowDimensionsCalculator;

public class RouteLaneLayout extends CompartmentLaneLayout {

    protected static final int INTER_NODE_SPACING = 35;
    /**
     * Running x position, reset at the start of each layout pass.
     */
    private int xOffset;


    @Override
    public void layout(IFigure nestedContainer) {
        List<? extends IFigure> children = nestedContainer.getChildren();
        // calculate flowdimensions
        FlowDimensionsCalculator calculator = FlowDimensionsCalculator.getInstance();
        FlowDimensions dimensions = calculator.calculate(children);
        setFlowDimensions(dimensions);
        // position nodes side by side, next to each other
        Map<IFigure, Dimension> figureDimensions = children.stream().collect(Collectors.toMap(Function.identity(), IFigure::getPreferredSize));
        xOffset = 0;
        children.forEach(figure -> {
            int distanceToMiddleY = FlowDimensionsCalculator.calculateDistanceToMiddleY(figure);
            // For example, a request middle of 40 and a child whose middle lies 20 px below its
            // top gives y = 20.
            int yOffset = dimensions.getRequestMiddle() - distanceToMiddleY;
            final Dimension figureDimension = figureDimensions.get(figure);
            Rectangle bounds = new Rectangle(xOffset, yOffset, figureDimension.width, figureDimension.height);
            setBoundsOfChild(nestedContainer, figure, bounds);
            // With widths 60 and 80, the children start at x = 0 and x = 95.
            xOffset += figureDimension.width;
            xOffset += INTER_NODE_SPACING;
        });
    }

    @Override
    protected int calculateWidth(IFigure container) {
        int width = super.calculateWidth(container);
        return width;
    }

}
