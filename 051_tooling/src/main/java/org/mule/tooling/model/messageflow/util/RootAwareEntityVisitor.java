/*
 * Visitor contract for message flow entities that also exposes a node typed to the
 * MuleConfiguration root.
 */
package org.mule.tooling.model.messageflow.util;

import org.mule.tooling.model.messageflow.MuleConfiguration;

public interface RootAwareEntityVisitor extends MessageFlowEntityVisitor {

	IMessageProcessorNode<MuleConfiguration> getRoot();

}
