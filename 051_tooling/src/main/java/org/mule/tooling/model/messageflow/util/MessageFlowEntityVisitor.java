/*
 * Declares one visit method per message flow entity type; entities call accept with a visitor,
 * which dispatches to the matching method here.
 */
package org.mule.tooling.model.messageflow.util;

import org.mule.tooling.model.messageflow.MultiSourceNode;
import org.mule.tooling.model.messageflow.ResponseNode;
import org.mule.tooling.model.messageflow.CommentContainer;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.GlobalUnknown;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.Route;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.UnknownNode;

/**
 * Visits the entities in the Message Flow model.
 */
public interface MessageFlowEntityVisitor {

	/**
	 * The interface imposes no traversal; each implementation decides whether to descend into
	 * flows and global entries.
	 */
	void visitMuleConfiguration(MuleConfiguration muleConfiguration);
	
	void visitGlobalElement(GlobalElement globalElement);

	void visitContainer(Container container);

	void visitNestedContainer(NestedContainer nestedContainer);
	
	void visitCompartment(Compartment compartment);

	void visitCompartmentLane(CompartmentLane lane);

	/**
	 * A route arrives here rather than at visitCompartmentLane so that implementations can tell
	 * routes apart; AbstractMessageFlowEntityVisitor and MessageFlowEntityVisitorAdapter both
	 * forward it to visitCompartmentLane.
	 */
	void visitRoute(Route route);

	void visitEndpointNode(EndpointNode endpointNode);

	void visitPatternNode(PatternNode patternNode);

	void visitSplitterNode(SplitterNode splitterNode);

	void visitGlobalUnknown(GlobalUnknown globalUnknown);

	void visitUnknownNode(UnknownNode unknownNode);

    void visitCommentNode(CommentContainer commentNode);

    /**
     * A response node is a container; visitors that don't tell them apart see it as one.
     */
    default void visitResponseNode(ResponseNode responseNode) {
        // Container overrides and hooks therefore also run for response nodes.
        visitContainer(responseNode);
    }

    /**
     * Multi-source nodes are ignored unless an implementation overrides this empty default.
     */
    default void visitMultiSourceNode(MultiSourceNode multiSourceNode) {
    }

}
