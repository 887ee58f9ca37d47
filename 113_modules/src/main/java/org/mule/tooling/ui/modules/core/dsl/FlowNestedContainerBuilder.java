/*
 * Pipeline builder for one nested lane of a flow. Its container stack starts with that lane, and
 * it registers the elements the lane already holds, so name lookups and inserts work on existing
 * content. end() returns the owning flow builder without notifying any listeners.
 */
package org.mule.tooling.ui.modules.core.dsl;

import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.decorator.NestedContainerDecorator;

public class FlowNestedContainerBuilder<T extends MessageFlowEntityBuilder> extends AbstractPipelineBuilder<AbstractFlowBuilder> {
    private NestedContainer nestedContainer;
    private AbstractFlowBuilder containerBuilder;

    public FlowNestedContainerBuilder(AbstractFlowBuilder containerBuilder, NestedContainer flowElement) {
        super(containerBuilder.muleConfigurationProvider);
        this.containerBuilder = containerBuilder;
        this.nestedContainer = flowElement;
        NestedContainerDecorator nestedContainerDecorator = new NestedContainerDecorator(flowElement);
        // The lane decorator is pushed first, so this lane is the outermost container on the
        // stack.
        currentContainerStack.push(nestedContainerDecorator);
        addAllElementsIn(flowElement);

    }

    @Override
    public AbstractFlowBuilder end() {
        return containerBuilder;
    }

    @Override
    public MessageFlowEntity getModel() {
        return nestedContainer;
    }
}
