/*
 * Command that adds a new splitter node to a compartment lane. execute builds the node from the
 * splitter definition and registers it, then NodeCreateCommand inserts it before addBefore.
 */
package org.mule.tooling.messageflow.command;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.decorator.CompartmentLaneDecorator;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.module.SplitterDefinition;

public class SplitterCreateCommand extends NodeCreateCommand {
    /**
     * Supplies the MuleConfiguration that the transformer context is built for.
     */
    private MuleConfigurationDecorator muleConfigurationDecorator;

    public SplitterCreateCommand(MuleConfigurationDecorator muleConfigurationDecorator,
                                CompartmentLaneDecorator<? extends CompartmentLane> lane,
                                SplitterDefinition splitter, IMessageFlowEntity addBefore) {
        super(lane, splitter, addBefore);
        this.muleConfigurationDecorator = muleConfigurationDecorator;
    }

    @Override
    public void execute() {
        IFlowTransformerContext context = NewFlowTransformerContext.create(
                MuleCorePlugin.getDesignContext().getMuleProject(),
                (MuleConfiguration) muleConfigurationDecorator.getEntity());
        IMessageFlowNode messageFlowNode = MessageFlowFactory.createSplitterNode(context, getSplitterDefinition());
        // If getCreated already returns a node, that instance is registered again and the newly
        // built one is dropped. Running execute more than once therefore re-adds the same node.
        addCreatedNode(getCreated() != null ? getCreated() : messageFlowNode);
        // The node must be registered before the superclass runs, because the superclass does the
        // actual insertion.
        super.execute();
    }

    /**
     * The constructor passes a SplitterDefinition up as the node definition, which is what this
     * cast expects.
     */
    protected SplitterDefinition getSplitterDefinition() {
        return (SplitterDefinition) getNodeDefinition();
    }
}
