/*
 * Strategy handed to nodes for reading and storing display names and for building property
 * collections from an element.
 */
package org.mule.tooling.model.messageflow;

import org.mule.tooling.core.dom.IElementWrapper;

public interface INodeNameProvider {

	String getDisplayName(IMessageFlowNode element);

	PropertyCollection buildPropertyCollection(IElementWrapper elementWrapper);

	void setDisplayName(IMessageFlowNode source, String value);

}
