/*
 * Builder for a single global element. The element becomes the current element at construction, so
 * edits apply to it. end() runs the configuration builder's listeners with the element and then
 * returns that builder.
 */
package org.mule.tooling.ui.modules.core.dsl;

import org.mule.tooling.model.messageflow.GlobalElement;

public class GlobalElementBuilder extends AbstractPipelineBuilder<MuleConfigurationBuilder> {

    private GlobalElement model;
    private MuleConfigurationBuilder configBuilder;

    public GlobalElementBuilder(MuleConfigurationBuilder configBuilder, GlobalElement globalElement) {
        super(configBuilder.muleConfigurationProvider);
        this.model = globalElement;
        this.configBuilder = configBuilder;
        setCurrentElement(globalElement);
    }

    @Override
    public MuleConfigurationBuilder end() {
        configBuilder.onContainerEnd(model);
        return configBuilder;
    }

    @Override
    public GlobalElement getModel() {
        return model;
    }
}
