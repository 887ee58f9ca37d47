/*
 * Visitor that computes a display label for a message flow entity. Each visit method stores text
 * taken from the visited entity, and callers read it afterwards with getLabel. The processor node
 * passed at construction is used only for compartment lanes. The label starts empty and stays
 * empty for compartments, for lanes whose parent is not a splitter, and for any entity type this
 * class does not override.
 */
package org.mule.tooling.messageflow.outline;

import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.EndpointNode;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.GlobalUnknown;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.Route;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.UnknownNode;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitorAdapter;

/**
 * Visitor that allows to retrieve custom label for some specific elements in
 * message flow.
 *
 */
public final class LabelRetrieverEntityVisitor extends MessageFlowEntityVisitorAdapter {

    /**
     * Empty until a visit method sets it; a later visit overwrites any earlier label.
     */
    private String label = "";
    /**
     * Used only when visiting a lane, to find its parent and position.
     */
    private final IMessageProcessorNode<?> node;

    public LabelRetrieverEntityVisitor(IMessageProcessorNode<?> node) {
        this.node = node;
    }

    @Override
    public void visitUnknownNode(UnknownNode unknownNode) {
        // Every unknown node gets the same fixed label, not a name of its own.
        setLabel("Unknown");
    }

    @Override
    public void visitSplitterNode(SplitterNode splitterNode) {
        setLabel(splitterNode.getName());
    }

    @Override
    public void visitPatternNode(PatternNode patternNode) {
        setLabel(patternNode.getName());
    }

    @Override
    public void visitMuleConfiguration(MuleConfiguration muleConfiguration) {
        setLabel(muleConfiguration.getName());
    }

    @Override
    public void visitGlobalUnknown(GlobalUnknown globalUnknown) {
        setLabel(globalUnknown.getUnknownName());
    }

    @Override
    public void visitGlobalElement(GlobalElement globalElement) {
        setLabel(globalElement.getName());
    }

    @Override
    public void visitEndpointNode(EndpointNode endpointNode) {
        this.setLabel(endpointNode.getName());
    }

    @Override
    public void visitContainer(Container container) {
        setLabel(container.getName());
    }

    @Override
    public void visitNestedContainer(NestedContainer nestedContainer) {
        setLabel(nestedContainer.getName());
    }

    @Override
    public void visitRoute(Route route) {
        // Routes use their display name rather than a plain name.
        setLabel(route.getDisplayName());
    }

    @Override
    public void visitCompartmentLane(CompartmentLane lane) {
        // Lanes under a splitter are labelled by their zero-based position: a lane with two
        // earlier siblings gets "2". Other lanes leave the label as it was.
        IMessageProcessorNode<? extends MessageFlowEntity> parent = node.getParent();
        if (parent != null && parent.getValue() instanceof SplitterNode) {
            setLabel(String.valueOf(numberOfPreviousSiblings(node)));
        }
    }

    /**
     * Counts steps back through getPrevious until null, so the first sibling gives 0.
     */
    private int numberOfPreviousSiblings(IMessageProcessorNode<?> node) {
        int i = 0;
        IMessageProcessorNode<?> current = node;
        while (current.getPrevious() != null) {
            current = current.getPrevious();
            i++;
        }
        return i;
    }

    @Override
    public void visitCompartment(Compartment compartment) {
        // do nothing
    }

    public String getLabel() {
        return this.label;
    }

    private void setLabel(String label) {
        this.label = label;
    }
}
