/*
 * Inverts the wrapped handler's result for the same property collections, so a true from the inner
 * handler disables and a false enables.
 */
package org.mule.tooling.ui.modules.core.internal.enablement;

import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.editors.IEnablementHandler;

public class NegateExpression implements IEnablementHandler
{

    private final IEnablementHandler expression;

    public NegateExpression(IEnablementHandler expression)
    {
        this.expression = expression;
    }

    @Override
    public boolean getEnabled(PropertyCollectionMap propertyCollections)
    {
        return !expression.getEnabled(propertyCollections);
    }

}
