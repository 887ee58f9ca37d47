/*
 * Base for builders of a flow-like Container: it holds the flow model and the nested-lane builder
 * that currently receives operations, and sends endBlock to that lane builder. asFlow and
 * asSubFlow throw a RuntimeException here, so each conversion works only where a subclass
 * overrides it.
 */
package org.mule.tooling.ui.modules.core.dsl;

import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.util.IMuleConfigurationProvider;

public abstract class AbstractFlowBuilder extends AbstractPipelineBuilder<MuleConfigurationBuilder> {


    protected Container flowModel;
    /**
     * The lane builder that receives adds and block endings; null means operations target the flow
     * itself.
     */
    private FlowNestedContainerBuilder<MessageFlowEntityBuilder> currentNestedBuilder;

    public AbstractFlowBuilder(IMuleConfigurationProvider muleConfigurationProvider) {
        super(muleConfigurationProvider);
    }

    @Override
    public Container getModel() {
        return flowModel;
    }

    /**
     * Makes the flow container the element that later property and edit calls apply to.
     */
    protected AbstractFlowBuilder edit() {
        setCurrentElement(getModel());
        return this;
    }

    protected FlowNestedContainerBuilder<MessageFlowEntityBuilder> getCurrentNestedBuilder() {
        return currentNestedBuilder;
    }

    protected void setCurrentNestedBuilder(FlowNestedContainerBuilder<MessageFlowEntityBuilder> currentNestedBuilder) {
        this.currentNestedBuilder = currentNestedBuilder;
    }

    @Override
    public AbstractPipelineBuilder<MuleConfigurationBuilder> endBlock() {
        // Requires a current nested builder, because the block being closed belongs to that lane.
        getCurrentNestedBuilder().endBlock();
        return this;
    }

    public FlowBuilder asFlow() {
        throw new RuntimeException("Can not convert to flow");
    }

    public SubFlowBuilder asSubFlow() {
        throw new RuntimeException("Can not convert to flow");
    }

}
