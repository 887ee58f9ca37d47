/*
 * Resolves a flow's input and output metadata from the flow-ref that invokes it. Both public
 * methods call searchReferencedFlow, which walks the current configuration tree with a
 * FlowReferenceFinder. If nothing matches there, it walks a freshly generated tree for each
 * configuration in the project cache. The finder writes the first matching flow-ref node into an
 * ObjectHolder that is shared across all those walks, so the holder both carries the result and
 * signals when to stop. With a match, the propagator is asked for the metadata at that flow-ref;
 * without one, both methods return null.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.mule.common.metadata.MetaData;
import org.mule.tooling.core.cache.IMuleConfigurationsCache;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.model.messageflow.util.ObjectHolder;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.messageflow.util.TreeMuleConfiguration;
import org.mule.tooling.model.messageflow.util.TreeMuleConfigurationGenerator;
import org.mule.tooling.ui.modules.core.metadata.ConnectorMetaData;
import org.mule.tooling.ui.modules.core.metadata.IFlowInvokerMetadataResolver;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;

public class FlowRefInvokerMetadataResolver implements IFlowInvokerMetadataResolver {

    @Override
    public MetaData getInputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node, IMuleProject project) {
        // The flow's input is whatever metadata arrives at the calling flow-ref. A flow called
        // from several places therefore takes the first caller found, searching the current file
        // before the others.
        ObjectHolder<IMessageProcessorNode<?>> flowReferenceResult = searchReferencedFlow(node, project);
        if (flowReferenceResult.notNullValue()) {
            return propagator.getIncomingMetadata(flowReferenceResult.get(), project).getMetadata();
        }
        return null;
    }

    @Override
    public MetaData getOutputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node, IMuleProject project) {
        ObjectHolder<IMessageProcessorNode<?>> flowReferenceResult = searchReferencedFlow(node, project);
        if (flowReferenceResult.notNullValue()) {

            // Output comes from what the caller expects back at the flow-ref, not from what the
            // flow's own processors produce.
            ConnectorMetaData expectedOutputMetadata = propagator.getExpectedOutputMetadata(flowReferenceResult.get(), project);
            return expectedOutputMetadata.getMetadata();
        }
        return null;
    }

    /**
     * We try first to see if the flow is referenced in the same configuration and if not then we query all flows available in other configurations.
     */
    protected ObjectHolder<IMessageProcessorNode<?>> searchReferencedFlow(IMessageProcessorNode<?> node, IMuleProject project) {
        // The node must hold a Container, the flow itself, and any other value fails this cast.
        // The container's name is what flow-ref name properties are matched against.
        Container flow = (Container) node.getValue();
        String flowName = flow.getName();
        final ObjectHolder<IMessageProcessorNode<?>> flowReferenceResult = new ObjectHolder<IMessageProcessorNode<?>>();
        IMessageProcessorNode<MuleConfiguration> currentConfigurationNode = node.getRoot();
        // One finder and one holder are reused for every tree searched below, so a hit in any tree
        // stays visible after its traversal returns.
        FlowReferenceFinder flowReferenceFinder = new FlowReferenceFinder(flowReferenceResult, flowName);
        currentConfigurationNode.traverse(flowReferenceFinder);

        if (flowReferenceResult.isNull()) {
            // we cannot find the flow in the current file, so we need to search in other files
            IMuleConfigurationsCache configurationsCache = project.getConfigurationsCache();
            // A project without a cache searches no further configurations, and the holder stays
            // empty.
            List<MuleConfiguration> configurations = configurationsCache == null ? Collections.<MuleConfiguration> emptyList() : configurationsCache.getConfigurations();
            TreeMuleConfigurationGenerator generator = new TreeMuleConfigurationGenerator();
            Iterator<MuleConfiguration> iterator = configurations.iterator();
            while (iterator.hasNext()) {
                MuleConfiguration muleConfiguration = iterator.next();
                // Each cached configuration is turned into a new tree on every call; no tree is
                // kept between calls.
                TreeMuleConfiguration generateTreeConfiguration = generator.generateTreeConfiguration(muleConfiguration);
                IMessageProcessorNode<MuleConfiguration> root = generateTreeConfiguration.getRoot();
                root.traverse(flowReferenceFinder);
                // The search stops at the first configuration that contains a matching flow-ref,
                // so later configurations are not visited.
                if (flowReferenceResult.notNullValue()) {
                    break;
                }
            }
        }
        return flowReferenceResult;
    }

    /**
     * Traversal predicate that records the first flow-ref whose name property equals flowName.
     * Returning false from accept tells the traversal to stop.
     */
    private static final class FlowReferenceFinder implements IMessageProcessorNode.Predicate {

        private final ObjectHolder<IMessageProcessorNode<?>> flowReference;
        private final String flowName;

        private FlowReferenceFinder(ObjectHolder<IMessageProcessorNode<?>> flowReference, String flowName) {
            this.flowReference = flowReference;
            this.flowName = flowName;
        }

        @Override
        public boolean accept(IMessageProcessorNode<?> node) {
            MessageFlowEntity entity = node.getValue();
            if (CoreUtils.isFlowRef(entity)) {
                IReadOnlyProperty property = PropertiesUtils.getProperty((IMessageFlowNode) entity, "name");
                // The match is exact and case-sensitive, so name "main" matches only flowName
                // "main". An empty or missing name property never matches.
                boolean found = !PropertiesUtils.isEmptyProperty(property) && property.getValue().equals(flowName);
                if (found) {
                    this.flowReference.set(node);
                }
                // we move on only if we have not found one
                return !found;
            }
            // Nodes that are not flow-refs never stop the walk.
            return true;
        }
    }
}
