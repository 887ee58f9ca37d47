/*
 * Lays out a lane's processor figures in one horizontal row and centres each vertically on either
 * the request band or the response band. Both layout and calculatePreferredSize first compute
 * FlowDimensions over the input figure, found in the first lane of the enclosing row, plus the
 * lane's own children, and keep the latest result for getFlowDimensions. The input figure only
 * contributes to those dimensions and is not positioned here.
 */
package org.mule.tooling.messageflow.layout;

import com.google.common.collect.Lists;

import java.util.List;

import org.eclipse.draw2d.AbstractLayout;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.mule.tooling.messageflow.figure.IResponseFigure;
import org.mule.tooling.messageflow.figure.NestedContainerFigure;

public class FlowProcessLayout extends AbstractLayout implements FlowDimensionsAware {

    /**
     * Horizontal gap between adjacent children, used both when placing them and when summing the
     * preferred width.
     */
    protected static final int INTER_NODE_SPACING = 35;

    private FlowDimensions flowDimensions;

    @Override
    public void layout(IFigure nestedContainer) {
        List<? extends IFigure> flowChildren = collectFlowChildren(nestedContainer);
        FlowDimensionsCalculator calculator = FlowDimensionsCalculator.getInstance();
        FlowDimensions dimensions = calculator.calculate(flowChildren);
        setFlowDimensions(dimensions);
        int xOffset = 0;
        List<? extends IFigure> processChildren = getProcessChildren(nestedContainer);
        for (IFigure child : processChildren) {
            Dimension childPrefSize = child.getPreferredSize();
            int distanceToMiddleY = FlowDimensionsCalculator.calculateDistanceToMiddleY(child);
			// Places the child's middle on the chosen band's middle. Example: response middle 120
			// and a child whose middle is 20 below its top give y 100.
			int yOffset = calculateYOffset(child, dimensions, distanceToMiddleY);
            Rectangle bounds = new Rectangle(xOffset, yOffset, childPrefSize.width, childPrefSize.height);
            setBoundsOfChild(nestedContainer, child, bounds);
            // Example: a child 50 pixels wide at x 0 moves the next child to x 85.
            xOffset += childPrefSize.width;
            xOffset += INTER_NODE_SPACING;
        }
    }

    private int calculateYOffset(IFigure child, FlowDimensions dimensions, int distanceToMiddleY) {
        if (child instanceof IResponseFigure) {
			return dimensions.getResponseMiddle() - distanceToMiddleY;
		} else {
			return dimensions.getRequestMiddle() - distanceToMiddleY;
		}
    }

    @Override
    protected Dimension calculatePreferredSize(IFigure nestedContainer, int wHint, int hHint) {
        List<? extends IFigure> flowChildren = collectFlowChildren(nestedContainer);
        FlowDimensions dimensions = FlowDimensionsCalculator.getInstance().calculate(flowChildren);
        setFlowDimensions(dimensions);
        int responseHeight = dimensions.getResponseHeight();
        int totalWidth = calculateWidth(nestedContainer);
        int requestHeight = dimensions.getRequestHeight();
        // The request and response bands are separated by a 25-pixel gap when a response band
        // exists; for example, heights 60 and 40 give 125.
        int prefHeight = responseHeight > 0 ? requestHeight + 25 + responseHeight : requestHeight;
        Dimension preferred = new Dimension(totalWidth, prefHeight);
        return preferred;
    }

    protected int calculateWidth(IFigure container) {
        int currWidth = 0;

        List<? extends IFigure> children = container.getChildren();
        for (IFigure child : children) {
            Dimension childPref = child.getPreferredSize();
            currWidth += childPref.width;
            currWidth += INTER_NODE_SPACING;
        }
        // Removes the spacing added after the last child; for example, widths 50 and 70 give 190 -
        // 35 = 155 before insets. With no children the width is just the insets, still raised to
        // at least the border's preferred width.
        if (currWidth > 0) {
            currWidth -= INTER_NODE_SPACING;
        }

        currWidth += container.getInsets().getWidth();
        return Math.max(currWidth,getBorderPreferredSize(container).width);
    }
    
    public static List<? extends IFigure> collectFlowChildren(IFigure nestedContainer) {
        IFigure input = getInputChild(nestedContainer);
        List<? extends IFigure> processChildren = getProcessChildren(nestedContainer);
        List<IFigure> flowChildren = Lists.newArrayList();
        if (input != null) {
			flowChildren.add(input);
		}
        flowChildren.addAll(processChildren);
        return flowChildren;
    }

    private static List<? extends IFigure> getProcessChildren(IFigure nestedContainer) {
        return nestedContainer.getChildren();
    }

    private static IFigure getInputChild(IFigure nestedContainer) {
        // Expects the lane to sit two levels below a row whose first child is the input
        // NestedContainerFigure. An empty content figure, or a Label as its first child, means
        // there is no real input, so null is returned.
        IFigure containerRow = nestedContainer.getParent().getParent();
        NestedContainerFigure inputContainer = (NestedContainerFigure) containerRow.getChildren().get(0);
        Figure contentFigure = inputContainer.getContentFigure();
        
        if (contentFigure.getChildren().isEmpty() || contentFigure.getChildren().get(0) instanceof Label) {
			return null;
		} else {
			IFigure input = (IFigure) contentFigure.getChildren().get(0);
			return input;
		}
    }

    protected void setBoundsOfChild(IFigure parent, IFigure child, Rectangle bounds) {
        // getClientArea fills the shared Rectangle.SINGLETON, whose origin then shifts the bounds
        // from client-relative to parent coordinates. It must be read before anything else reuses
        // SINGLETON.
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
