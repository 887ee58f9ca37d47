/*
 * Builds the tree of IMessageProcessorNode values that the outline shows, while a
 * MuleConfiguration is traversed. current works as a cursor: hooks that open a level add a node
 * and move down into it, the matching closing hooks move back to the parent, and leaf visits only
 * add a child. Splitter lanes and exception-strategy global elements get an extra level,
 * error-handler lanes are kept out, and global unknowns are dropped. preMuleConfiguration has to
 * run first, because it creates the root and sets the cursor.
 */
package org.mule.tooling.messageflow.outline;

import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.CommentContainer;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.GlobalUnknown;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.UnknownNode;
import org.mule.tooling.model.messageflow.util.AbstractMessageFlowEntityVisitor;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.model.messageflow.util.MessageProcessorNode;
import org.mule.tooling.model.messageflow.util.RootAwareEntityVisitor;

public class VisibleMuleTreeBuilderVisitor extends
		AbstractMessageFlowEntityVisitor implements RootAwareEntityVisitor {

	/**
	 * Set only in preMuleConfiguration, so it stays null until a configuration has been visited.
	 */
	private IMessageProcessorNode<MuleConfiguration> root;
	/**
	 * Each move down in a pre hook must be matched by a move up in its post hook. Otherwise later
	 * siblings attach at the wrong depth.
	 */
	private IMessageProcessorNode<? extends MessageFlowEntity> current;

	@Override
	public void visitEndpointNode(EndpointNode endpointNode) {
		current.addChild(new MessageProcessorNode(endpointNode));
	}

	@Override
	public void visitPatternNode(PatternNode patternNode) {
		current.addChild(new MessageProcessorNode(patternNode));
	}


	/**
	 * Global unknowns get no node, so they never appear in the outline.
	 */
	@Override
	public void visitGlobalUnknown(GlobalUnknown globalUnknown) {
	}

	@Override
	public void visitUnknownNode(UnknownNode unknownNode) {
		current.addChild(new MessageProcessorNode(unknownNode));
	}

	@Override
	public void visitCommentNode(CommentContainer commentNode) {
		current.addChild(new MessageProcessorNode(commentNode));
	}

	/**
	 * Compartments add no level, so their contents attach to the enclosing node.
	 */
	@Override
	public boolean preCompartment(Compartment compartment) {
		return true;
	}

	@Override
	public boolean postCompartment(Compartment compartment) {
		return true;
	}

	@Override
	public boolean preCompartmentLane(CompartmentLane lane) {
		// Lanes of a splitter get their own node; error handler lanes are not displayed
		if (this.current.getValue() instanceof SplitterNode) {
			MessageProcessorNode<MessageFlowEntity> laneNode = new MessageProcessorNode<MessageFlowEntity>(lane);
			current.addChild(laneNode);
			current = laneNode;
		}

		if(lane instanceof NestedContainer) {
			// Returning false for a lane whose definition is an error handler keeps that lane out
			// of the outline.
			return !ModelUtils.isErrorHandler(((NestedContainer)lane).getDefinition());
		}

		return true;
	}

	@Override
	public boolean postCompartmentLane(CompartmentLane lane) {
		// After the move in preCompartmentLane, the parent of a splitter lane's node is the
		// splitter, so this moves back up only in that case.
		IMessageProcessorNode<? extends MessageFlowEntity> parent = current.getParent();
		if(parent != null && parent.getValue() instanceof SplitterNode) {
			current = current.getParent();
		}

		if(lane instanceof NestedContainer) {
			return !ModelUtils.isErrorHandler(((NestedContainer)lane).getDefinition());
		}

		return true;
	}

	@Override
	public boolean preGlobalElement(GlobalElement globalElement) {
		if (MessageFlowUtils.isExceptionStrategy(globalElement)) {
			// Create an extra level for the current exception strategy
			MessageProcessorNode<MessageFlowEntity> laneNode = new MessageProcessorNode<MessageFlowEntity>(globalElement);
			current.addChild(laneNode);
			current = laneNode;
		}
		return true;
	}

	@Override
	public boolean postGlobalElement(GlobalElement globalElement) {
		// Moves back up to match the extra level added in preGlobalElement, using the same
		// exception-strategy test.
		if (MessageFlowUtils.isExceptionStrategy(globalElement)) {
			current = current.getParent();
		}
		return true;
	}

	@Override
	public boolean preMuleConfiguration(MuleConfiguration muleConfiguration) {
		// Resets the tree, so a visitor reused on another configuration starts over.
		root = new MessageProcessorNode(muleConfiguration);
		current = root;
		return true;
	}

	@Override
	public void preChildrenVisit(MessageFlowEntity entity) {
		// Each entity that has children gets its own node and stays the cursor until
		// postChildrenVisit moves back up.
		MessageProcessorNode<MessageFlowEntity> messageProcessorNode = new MessageProcessorNode<MessageFlowEntity>(
				entity);
		current.addChild(messageProcessorNode);
		current = messageProcessorNode;
	}

	@Override
	public void postChildrenVisit(MessageFlowEntity entity) {
		current = current.getParent();
	}

	public IMessageProcessorNode<MuleConfiguration> getRoot() {
		return root;
	}
}
