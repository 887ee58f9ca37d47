/*
 * Draw2D layout that places a flow's input figure so its icon middle lines up with the request
 * middle of the flow's processors. The processors live in a sibling container. The flow children
 * are the input figure followed by the content children of the NestedContainerFigure at index 1 of
 * the grandparent row. Both layout and calculatePreferredSize pass that list to
 * FlowDimensionsCalculator. The preferred height covers the request lane, plus spacing and the
 * response lane when responses exist.
 */
package org.mule.tooling.messageflow.layout;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;

import java.util.List;

import org.eclipse.draw2d.AbstractLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.mule.tooling.messageflow.figure.NestedContainerFigure;

public class FlowInputLayout extends AbstractLayout {

	/**
	 * Horizontal gap added between consecutive children when summing the preferred width.
	 */
	protected static final int INTER_NODE_SPACING = 35;

	public void layout(IFigure nestedContainer) {

		Optional<IFigure> childOpt = getInputChild(nestedContainer);
		List<IFigure> flowChildren = collectFlowChildren(nestedContainer);
		
		FlowDimensionsCalculator calculator = FlowDimensionsCalculator.getInstance();
		FlowDimensions dimensions = calculator.calculate(flowChildren);
		int textMiddle;
		if (childOpt.isPresent()) {
			IFigure child = childOpt.get();
			int distanceToMiddleY = FlowDimensionsCalculator.calculateDistanceToMiddleY(child);
			Dimension inputPrefSize = child.getPreferredSize();
			// Moves the child down so its icon middle lands on the shared request middle.
			int yOffset = dimensions.getRequestMiddle() - distanceToMiddleY;
			textMiddle = calculator.calculateMaxTextMiddle(flowChildren);
			// Labels are shifted further down by the text middle that calculateMaxTextMiddle
			// finds.
			if(child instanceof Label){
				yOffset += textMiddle;
			}
			Rectangle bounds = new Rectangle(0, yOffset, inputPrefSize.width, inputPrefSize.height);
			setBoundsOfChild(nestedContainer, child, bounds);
		}
		
	}

	private List<IFigure> collectFlowChildren(IFigure nestedContainer) {
		Optional<IFigure> input = getInputChild(nestedContainer);

		// The container must sit two levels below a row whose child at index 1 is the
		// NestedContainerFigure holding the processors.
		IFigure containerRow = nestedContainer.getParent().getParent();
		NestedContainerFigure nestedContainerFigure = (NestedContainerFigure) containerRow.getChildren().get(1);
		List<? extends IFigure> processChildren = nestedContainerFigure.getContentFigure().getChildren();
		List<IFigure> flowChildren = Lists.newArrayList();
		if (input.isPresent()) {
			flowChildren.add(input.get());
		}
		flowChildren.addAll(processChildren);
		return flowChildren;
	}

	/**
	 * Only the first child is treated as the input, and layout positions no other child.
	 */
	private Optional<IFigure> getInputChild(IFigure nestedContainer) {
		List children = nestedContainer.getChildren();
		if (children.isEmpty()) {
			return Optional.absent();
		}

		return Optional.of((IFigure) children.get(0));
	}
	@Override
	protected Dimension calculatePreferredSize(IFigure nestedContainer, int wHint, int hHint) {
		List<IFigure> flowChildren = collectFlowChildren(nestedContainer);
		FlowDimensions dimensions = FlowDimensionsCalculator.getInstance().calculate(flowChildren);
		int responseHeight = dimensions.getResponseHeight();
		int totalWidth = calculateWidth(nestedContainer);
		int requestHeight = dimensions.getRequestHeight();
		int totalHeight = requestHeight;
		if (responseHeight > 0) {
			totalHeight = requestHeight + FlowDimensionsCalculator.REQ_RESP_SPACING + responseHeight;
		}
		Dimension preferred = new Dimension(totalWidth, totalHeight);
		return preferred;
	}
	
	
	/**
	 * Sums preferred widths with one spacing after each child, then removes the trailing spacing,
	 * and adds the horizontal insets. For example, widths 40 and 60 give 40+35+60+35-35=135 before
	 * insets.
	 */
	private int calculateWidth(IFigure container) {
        int currWidth = 0;
        List<? extends IFigure> children = container.getChildren();
        for (IFigure child : children){
        	Dimension childPref = child.getPreferredSize();
        	currWidth += childPref.width;
        	currWidth += INTER_NODE_SPACING;
        }
        // Keeps an empty container at 0; with a single child, the one added spacing is always
        // removed.
        if (currWidth > INTER_NODE_SPACING){
        	currWidth -= INTER_NODE_SPACING;
        }
        currWidth += container.getInsets().getWidth() ;
        return currWidth;
    }

	
	protected void setBoundsOfChild(IFigure parent, IFigure child, Rectangle bounds) {
		// Loads the parent's client area into the shared Rectangle.SINGLETON, then offsets the
		// bounds by its origin before applying them.
		parent.getClientArea(Rectangle.SINGLETON);
		bounds.translate(Rectangle.SINGLETON.x, Rectangle.SINGLETON.y);
		child.setBounds(bounds);
	}
}
