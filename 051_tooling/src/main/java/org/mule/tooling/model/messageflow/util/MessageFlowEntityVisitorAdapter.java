package org.mule.tooling.model.messageflow.util;

import org.mule.tooling.model.messageflow.CommentContainer;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.GlobalUnknown;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.Route;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.UnknownNode;

/**
 * Adapter pattern for {@link MessageFlowEntityVisitor}.
 * <p/>
 * All methods (except {@link #visitRoute(Route)}) delegate to the empty {@link #defaultVisit(IMessageFlowEntity)}, so
 * subclasses can selectively choose which visits implement in order to traverse the model.
 * <p/>
 * The {@link #visitRoute(Route)} delegates to the same implementation of the {@link CompartmentLane} so that subclasses not
 * interested on the difference of a route from other lanes, can use this class instead of {@link AbstractMessageFlowEntityVisitor}.
 *
 */
public class MessageFlowEntityVisitorAdapter implements MessageFlowEntityVisitor {

    /**
     * Does nothing by default. Override it to handle every entity type the same way. No method
     * here walks into children, so a subclass that wants a traversal must call accept on the
     * children itself.
     */
    public void defaultVisit(IMessageFlowEntity entity) {

    }

    @Override
	public void visitMuleConfiguration(MuleConfiguration muleConfiguration) {
		defaultVisit(muleConfiguration);
	}
    
    @Override
    public void visitGlobalElement(GlobalElement globalElement) {
        defaultVisit(globalElement);
    }
    
	@Override
	public void visitContainer(Container container) {
		defaultVisit(container);
	}
	
    /**
     * Unlike AbstractMessageFlowEntityVisitor, a nested container goes straight to defaultVisit
     * and not through the lane method.
     */
    @Override
    public void visitNestedContainer(NestedContainer nestedContainer) {
        defaultVisit(nestedContainer);
    }
    
	@Override
	public void visitCompartment(Compartment compartment) {
		defaultVisit(compartment);
	}

	@Override
	public void visitCompartmentLane(CompartmentLane lane) {
		defaultVisit(lane);
	}

	@Override
	public void visitEndpointNode(EndpointNode endpointNode) {
		defaultVisit(endpointNode);
	}

	@Override
	public void visitPatternNode(PatternNode patternNode) {
		defaultVisit(patternNode);
	}

	@Override
	public void visitSplitterNode(SplitterNode splitterNode) {
		defaultVisit(splitterNode);
	}

	@Override
	public void visitGlobalUnknown(GlobalUnknown globalUnknown) {
		defaultVisit(globalUnknown);
	}

	@Override
	public void visitUnknownNode(UnknownNode unknownNode) {
		defaultVisit(unknownNode);
	}

    @Override
    public void visitCommentNode(CommentContainer commentNode) {
        defaultVisit(commentNode);
    }

    /**
     * Routes reach defaultVisit only through visitCompartmentLane. Overriding visitCompartmentLane
     * therefore changes how routes are handled too, unless this method is also overridden.
     */
    @Override
    public void visitRoute(Route route) {
        visitCompartmentLane(route);
    }
}
