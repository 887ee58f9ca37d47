package org.mule.tooling.ui.contribution.debugger.controller;

import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.swt.graphics.Image;
import org.mule.tooling.ui.contribution.debugger.view.impl.DebuggerImages;

/**
 * Labels of the variables tree, where watch expressions show with the expression icon.
 */
public class WatchesLabelProvider extends TreeNodeLabelProvider {

    @Override
    public Image getImage(Object element) {
        if (((TreeNode) element).getValue() instanceof ExpressionFieldDefinition) {
            return DebuggerImages.getDebuggerImages().getImageByPath("icons/small/expression.png");
        }
        return super.getImage(element);
    }
}
