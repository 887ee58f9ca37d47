/*
 * On load, records under a given property name whether the node's property collection holds any
 * entries at all; saving changes nothing.
 */
package org.mule.tooling.ui.modules.core.widgets.meta;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;

public class EnableIfElementExists implements AttributesPersistenceTransformer {

	private final String name;

	public EnableIfElementExists(String name) {
		this.name = name;
	}

	@Override
	public void onLoad(IMessageFlowNode node, PropertyCollectionMap props) {
		// This is evaluated before addProperty, so the flag written below never counts itself.
		boolean notEmpty = !props.isEmpty();
		props.addProperty(name, Boolean.toString(notEmpty));
	}

	@Override
	public void onSave(IMessageFlowNode node, PropertyCollectionMap props) {

	}
}
