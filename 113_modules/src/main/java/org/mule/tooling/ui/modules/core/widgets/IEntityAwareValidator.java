/*
 * A validator that gets the attribute context, the flow node and the calling editor along with the
 * value.
 */
package org.mule.tooling.ui.modules.core.widgets;

import org.mule.tooling.model.messageflow.IMessageFlowNode;

public interface IEntityAwareValidator extends IValidator {

	String validate(Object value, AttributeContext context, IMessageFlowNode node, IFieldEditor editor);
}
