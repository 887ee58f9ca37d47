/*
 * Builds a new inbound endpoint node and gives it a nested scheduling-strategy collection that
 * holds a fixed-frequency collection, so the node starts with that default strategy. create makes
 * a transformer context for the design context's project, builds the endpoint node, and turns its
 * properties into a writable collection. It then creates an XML element for each nested definition
 * in the node's own document and nests fixed-frequency inside scheduling-strategy inside the
 * endpoint properties. Finally it writes the collection back onto the node. createId names both
 * nested collections.
 */
package org.mule.tooling.messageflow.command;

import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.dom.IDocumentWrapper;
import org.mule.tooling.core.generator.IFlowTransformerContext;
import org.mule.tooling.core.generator.NewFlowTransformerContext;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.EndpointDirection;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IPropertyCollectionReadCapability;
import org.mule.tooling.model.messageflow.MessageFlowFactory;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.module.EndpointDefinition;
import org.mule.tooling.model.module.NestedDefinition;
import org.mule.tooling.model.module.NodeDefinition;

public class SchedulerEntityFactory implements IMessageFlowEntityFactory {

    private static final String FIXED_FREQUENCY_ID = "http://www.garletia.org/schema/mule/core/fixed-frequency";
    private static final String SCHEDULING_STRATEGY_ID = "http://www.garletia.org/schema/mule/core/scheduling-strategy";

    @Override
    public IMessageFlowNode create(MuleConfiguration muleConfiguration, IMessageFlowEntity container,
                                   NodeDefinition target, IMessageFlowEntity beforeMessageFlowEntity,
                                   IMessageFlowEntity afterMessageFlowEntity) {
        IFlowTransformerContext context = NewFlowTransformerContext.create(
                MuleCorePlugin.getDesignContext().getMuleProject(), muleConfiguration);
        // The target is cast to EndpointDefinition, so any other definition type throws
        // ClassCastException here.
        MessageFlowNode endpointNode = MessageFlowFactory.createEndpointNode(context, (EndpointDefinition) target,
                                                                             EndpointDirection.INBOUND);
        // A writable collection is needed so the nested collection can be added to it. It only
        // takes effect through setProperties at the end.
        PropertyCollection properties =
                PropertiesUtils.toWritablePropertyCollection((IPropertyCollectionReadCapability) endpointNode.getProperties());

        // Both nested elements are created in the endpoint element's document so they share that
        // document.
        IDocumentWrapper document = endpointNode.getElement().getDocument();

        PropertyCollection schedulerStrategyProperties = new PropertyCollection();
        schedulerStrategyProperties.setName(createId(SCHEDULING_STRATEGY_ID));

        NestedDefinition schedulerStrategyDefinition =
                MuleCorePlugin.getModuleManager().getNestedDefinition(SCHEDULING_STRATEGY_ID);

        schedulerStrategyProperties.setElement(MessageFlowUtils.createElement(document, schedulerStrategyDefinition));

        // Marks schedulingStrategy as CHILD mode in the auxiliary properties, to match the nested
        // collection added below.
        properties.setProperty("auxiliary;MODE;schedulingStrategy", "CHILD");

        PropertyCollection fixedFrequencyProperties = new PropertyCollection();
        fixedFrequencyProperties.setName(createId(FIXED_FREQUENCY_ID));
        NestedDefinition fixedFrequencyDefinition =
                MuleCorePlugin.getModuleManager().getNestedDefinition(FIXED_FREQUENCY_ID);
        fixedFrequencyProperties.setElement(MessageFlowUtils.createElement(document, fixedFrequencyDefinition));

        // The resulting shape is endpoint properties > scheduling-strategy > fixed-frequency.
        schedulerStrategyProperties.addPropertyCollection(fixedFrequencyProperties);

        properties.addPropertyCollection(schedulerStrategyProperties);

        endpointNode.setProperties(properties);
        return endpointNode;
    }

    /**
     * Appends Long.MAX_VALUE as the collection-id suffix through PropertiesUtils, so a given id
     * always maps to the same collection name.
     */
    public static String createId(String id) {
        return PropertiesUtils.createCollectionIdWithSuffix(id, Long.MAX_VALUE);
    }
}
