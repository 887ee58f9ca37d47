/*
 * Contract that every flow model entity meets: an entity ID, visitor dispatch, change notification
 * by property name, and the wrapped element behind it.
 */
package org.mule.tooling.model.messageflow;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitor;

public interface IMessageFlowEntity {

	String getEntityId();

	void setEntityId(String value);

	void accept(MessageFlowEntityVisitor visitor);

	void notifyChanged(String propertyName);

	IElementWrapper getElement();
}
