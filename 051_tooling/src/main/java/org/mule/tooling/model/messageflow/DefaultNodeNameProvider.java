/*
 * Holds one display name for every node it serves: the node argument is ignored on both get and
 * set, and property collections are built straight from the given element.
 */
package org.mule.tooling.model.messageflow;

import org.mule.tooling.core.dom.IElementWrapper;

public class DefaultNodeNameProvider implements INodeNameProvider {

	private String name;

	/**
	 * The name starts as null until one is set.
	 */
	public DefaultNodeNameProvider() {
		this(null);
	}

	public DefaultNodeNameProvider(String initialName) {
		this.name = initialName;
	}

	@Override
	public String getDisplayName(IMessageFlowNode node) {
		return name;
	}

	@Override
	public void setDisplayName(IMessageFlowNode node, String value) {
		this.name = value;
	}

	@Override
	public PropertyCollection buildPropertyCollection(IElementWrapper element) {
		return new PropertyCollection(element);
	}

}
