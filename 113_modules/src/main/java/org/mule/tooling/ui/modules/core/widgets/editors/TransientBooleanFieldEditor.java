/*
 * Boolean editor cut off from the node's properties: loadFrom, saveTo and validate are empty
 * overrides, so nothing is read from or written to the property map and no validation is added.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import org.eclipse.swt.widgets.Composite;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;

public class TransientBooleanFieldEditor extends BooleanFieldEditor {

	public TransientBooleanFieldEditor(AttributeContext ctx, AttributeHelper atr,
			Composite parent) {
		super(ctx, atr, parent);
	}

	@Override
	public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
		
	}

	@Override
	public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
		
	}

	@Override
	public void validate() {
		
	}
	
}
