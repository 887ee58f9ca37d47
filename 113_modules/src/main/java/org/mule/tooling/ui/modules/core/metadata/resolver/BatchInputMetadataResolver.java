/*
 * Resolves what processors inside a batch input block receive: the metadata flowing into the
 * batch-execute that runs the enclosing batch. searchBatchExecuteReferencing takes the batch name
 * from the parent container and traverses the current configuration with a BatchExecuteFinder. If
 * that finds nothing, it traverses each configuration in the project cache until one matches. The
 * finder and the result holder are shared across every traversal, so a match found in any
 * configuration is kept.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import java.util.List;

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
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;

public class BatchInputMetadataResolver extends VoidContainerMetadataResolver
{

    @Override
    public ConnectorMetaData getInnerInputMetadata(MetadataPropagationManager resolverManager, IMessageProcessorNode<?> node, IMuleProject muleProject)
    {
        // Defaults to unknown metadata when no batch-execute refers to this batch.
        ConnectorMetaData result = ConnectorMetaDataFactory.createUnknownConnectorMetaData(node);
        // Obtain the batch-execute element that references the enclosing batch
        ObjectHolder<IMessageProcessorNode<?>> batchExecute = searchBatchExecuteReferencing(node, muleProject);
        if (batchExecute.notNullValue())
        {
            // What reaches the batch-execute in the calling flow becomes the input inside the
            // batch input block.
            result = resolverManager.getIncomingMetadata(batchExecute.get(), muleProject);
        }
        return result;
    }

    protected ObjectHolder<IMessageProcessorNode<?>> searchBatchExecuteReferencing(IMessageProcessorNode<?> node, IMuleProject project) {
        // Requires the node's parent to be a Container, the batch whose name is searched for.
        Container batch = (Container) node.getParent().getValue();
        String flowName = batch.getName();
        ObjectHolder<IMessageProcessorNode<?>> flowReferenceResult = new ObjectHolder<IMessageProcessorNode<?>>();
        IMessageProcessorNode<MuleConfiguration> currentConfigurationNode = node.getRoot();
        // One finder and holder serve the local search and every project-wide traversal.
        BatchExecuteFinder flowReferenceFinder = new BatchExecuteFinder(flowReferenceResult, flowName);
        currentConfigurationNode.traverse(flowReferenceFinder);
        if (flowReferenceResult.isNull())
        {
            //We couldn't found it on the same configuration, but we can look into the other flows
            List<MuleConfiguration> configurations = project.getConfigurationsCache().getConfigurations();
            TreeMuleConfigurationGenerator generator = new TreeMuleConfigurationGenerator();
            // Each cached configuration is rebuilt as a tree before traversal, and the loop stops
            // at the first configuration that yields a match.
            for (MuleConfiguration muleConfiguration : configurations) {
                TreeMuleConfiguration generateTreeConfiguration = generator.generateTreeConfiguration(muleConfiguration);
                generateTreeConfiguration.getRoot().traverse(flowReferenceFinder);
                if (flowReferenceResult.notNullValue()) {
                    break;
                }
            }

        }
        return flowReferenceResult;
    }


    /**
     * Searches the batch-execute that references the batch with the given name
     *
     */
    private static final class BatchExecuteFinder implements IMessageProcessorNode.Predicate
    {
        /**
         * The batch name a batch-execute's "name" attribute must equal to match.
         */
        private final String flowName;
        /**
         * Shared output slot that is filled with the matching node; it stays empty while nothing
         * matches.
         */
        private final ObjectHolder<IMessageProcessorNode<?>> flowReference;

        private BatchExecuteFinder(ObjectHolder<IMessageProcessorNode<?>> flowReference, String batchName)
        {
            this.flowReference = flowReference;
            flowName = batchName;
        }

        @Override
        public boolean accept(IMessageProcessorNode<?> node)
        {
            // Non-batch-execute nodes are ignored and return true.
            MessageFlowEntity entity = node.getValue();

            if (CoreUtils.isBatchExecute(entity))
            {
                //We check if this batch-execute is the one we are searching for
                IReadOnlyProperty property = PropertiesUtils.getProperty((IMessageFlowNode) entity, "name");
                // For example, with a batch named "import", a batch-execute whose name is "import"
                // matches, while one with an empty name never does.
                boolean found = !PropertiesUtils.isEmptyProperty(property) && property.getValue().equals(flowName);
                if (found)
                {
                    flowReference.set(node);
                }
                // Returns false only for the matching node after recording it; every other node
                // returns true.
                return !found;
            }
            return true;
        }
    }


}
