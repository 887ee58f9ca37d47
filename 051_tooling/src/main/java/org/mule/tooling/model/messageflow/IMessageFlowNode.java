/*
 * Named flow node with a description, properties, a type and a definition. Properties are read
 * through a read-only view; to edit them, obtain an editable collection and pass it back to
 * setProperties. By default the display name is the plain name and metadata is supported.
 */
package org.mule.tooling.model.messageflow;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitor;
import org.mule.tooling.model.module.NodeDefinition;

public interface IMessageFlowNode extends IMessageFlowEntity {

	void setName(String value);

	String getName();

	default String getDisplayName() {
		return getName();
	}

	default boolean supportsMetadata() {
		return true;
	}

	String getDescription();

	void setDescription(String value);

	IReadOnlyPropertyCollection getProperties();

	PropertyCollection getPropertiesForEdit(IElementWrapper element);

	void setProperties(PropertyCollection propertyCollection);

	String getType();

	NodeDefinition getDefinition();

	@Override
	public void accept(MessageFlowEntityVisitor visitor);

}
