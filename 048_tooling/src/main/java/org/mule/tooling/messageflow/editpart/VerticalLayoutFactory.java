/*
 * Supplies containers with a layout that stacks child figures from top to bottom.
 */
package org.mule.tooling.messageflow.editpart;

import org.eclipse.draw2d.LayoutManager;
import org.eclipse.draw2d.ToolbarLayout;
import org.mule.tooling.messageflow.layout.ContainerLayoutFactory;

/**
 * Creates a Vertical layout manager.
 */
public class VerticalLayoutFactory implements ContainerLayoutFactory {

    @Override
    public LayoutManager create() {
        // Passing false makes the ToolbarLayout vertical, and setSpacing leaves 5 pixels between
        // children.
        ToolbarLayout result = new ToolbarLayout(false);
        result.setSpacing(5);
        return result;
    }

}
