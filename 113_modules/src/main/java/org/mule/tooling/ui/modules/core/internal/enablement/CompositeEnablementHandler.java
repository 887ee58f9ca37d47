/*
 * Combines two enablement handlers with AND or OR. The left handler is evaluated first, and the
 * right one only when short-circuiting does not settle the result.
 */
package org.mule.tooling.ui.modules.core.internal.enablement;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.editors.IEnablementHandler;

public class CompositeEnablementHandler implements IEnablementHandler {

    private final IEnablementHandler leftCondition;
    private final IEnablementHandler rightCondition;
    private final boolean isAnd;

    /**
     * Arguments arrive right first, then left, and left is the one evaluated first. Example: with
     * isAnd false and the left handler returning true, getEnabled returns true without calling the
     * right handler.
     */
    public CompositeEnablementHandler(IEnablementHandler rightCondition, IEnablementHandler leftCondition, boolean isAnd) {
        this.rightCondition = rightCondition;
        this.leftCondition = leftCondition;
        this.isAnd = isAnd;
    }

    @Override
    public boolean getEnabled(PropertyCollectionMap propertyCollections) {
        boolean leftValue = leftCondition.getEnabled(propertyCollections);

        return isAnd ? leftValue && rightCondition.getEnabled(propertyCollections)
                     : leftValue || rightCondition.getEnabled(propertyCollections);
    }

}
