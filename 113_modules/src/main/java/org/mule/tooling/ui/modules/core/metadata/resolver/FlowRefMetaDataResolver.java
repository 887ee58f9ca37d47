/*
 * Resolves metadata for a flow-ref node by delegating to the flow or sub-flow that its name
 * property points at. Both methods first look among the top-level elements of the flow-ref's own
 * configuration. If nothing matches, they ask the project's configurations cache to locate the
 * flow elsewhere, and the propagator maps the hit to a tree node. Input from another file comes
 * from the flow node's own registered resolver, while output in both cases goes through the
 * propagator. When the name is missing or no flow matches, unknown ConnectorMetaData for the
 * flow-ref node is returned.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import java.util.List;

import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.messageflow.util.TreeMuleConfiguration;
import org.mule.tooling.ui.modules.core.metadata.ConnectorMetaData;
import org.mule.tooling.ui.modules.core.metadata.INodeMetadataResolver;
import org.mule.tooling.ui.modules.core.metadata.MetaDataResolverManager;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;
import org.mule.tooling.utils.Pair;

public class FlowRefMetaDataResolver implements INodeMetadataResolver {

    private static final String NAME_PROPERTY = "name";

    @Override
    public ConnectorMetaData getInputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node, IMuleProject project) {
        // The node must hold a PatternNode, and the target flow's name is read from its "name"
        // property. A missing property collection or an empty value skips straight to the unknown
        // result.
        PatternNode entity = (PatternNode) node.getValue();
        IReadOnlyPropertyCollection properties = entity.getProperties();
        if (properties != null) {
            IReadOnlyProperty property = properties.getProperty("name");
            if (!PropertiesUtils.isEmptyProperty(property)) {
                String flowRefName = property.getValue();

                // First expand in the same configuration file
                List<IMessageProcessorNode<?>> children = node.getRoot().getChildren();
                for (IMessageProcessorNode<?> messageProcessorNode : children) {
                    Object rootElement = messageProcessorNode.getValue();
                    if (rootElement instanceof Container) {
                        if (ModelUtils.isFlowOrSubflow((Container) rootElement)) {
                            Container flow = (Container) rootElement;
                            String name = flow.getName();
                            if (name.equals(flowRefName)) {
                                // In the same file the propagator computes the flow's input, and
                                // its result is returned as is, which may be null.
                                ConnectorMetaData inputMetadata = propagator.getInputMetadata(messageProcessorNode, project);
                                return inputMetadata;
                            }
                        }
                    }
                }
                // The flow was not found locally, so the cache searches configurations by name. A
                // null result means no flow with that name was found there.
                Pair<MuleConfiguration, Container> searchResult = project.getConfigurationsCache().searchMuleFlowByName(flowRefName);
                if (searchResult != null) {
                    // The propagator supplies the tree for the found configuration, and
                    // searchNodeForEntity maps the cached Container back to its node in that tree.
                    TreeMuleConfiguration generateTreeConfiguration = propagator.getTreeConfigurationFor(searchResult.getLeft());
                    IMessageProcessorNode<?> flowNode = generateTreeConfiguration.searchNodeForEntity((MessageFlowEntity) searchResult.getRight());

                    // Here the flow node's registered resolver is called directly instead of going
                    // through the propagator, and its result is returned without a null check.
                    INodeMetadataResolver resolver = MetaDataResolverManager.getDefault().getResolver(flowNode);
                    ConnectorMetaData inputMetadata = resolver.getInputMetadata(propagator, flowNode, project);
                    return inputMetadata;

                }
            }
        }
        return ConnectorMetaDataFactory.createUnknownConnectorMetaData(node);
    }

    @Override
    public ConnectorMetaData getOutputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node, IMuleProject project) {
        PatternNode entity = (PatternNode) node.getValue();
        IReadOnlyPropertyCollection properties = entity.getProperties();
        if (properties != null) {
            IReadOnlyProperty property = properties.getProperty("name");
            if (!PropertiesUtils.isEmptyProperty(property)) {
                String flowRefName = property.getValue();

                // First expand in the same configuration file
                List<IMessageProcessorNode<?>> children = node.getRoot().getChildren();
                for (IMessageProcessorNode<?> messageProcessorNode : children) {
                    Object globalElement = messageProcessorNode.getValue();
                    if (globalElement instanceof Container) {
                        if (ModelUtils.isFlowOrSubflow((Container) globalElement)) {
                            Container flow = (Container) globalElement;
                            String name = flow.getName();
                            if (name.equals(flowRefName)) {
                                // The flow-ref's output is the referenced flow's output as the
                                // propagator computes it, returned as is.
                                ConnectorMetaData outputMetadata = propagator.getOutputMetadata(messageProcessorNode, project);
                                return outputMetadata;
                            }
                        }
                    }
                }

                Pair<MuleConfiguration, Container> searchResult = project.getConfigurationsCache().searchMuleFlowByName(flowRefName);
                if (searchResult != null) {
                    TreeMuleConfiguration generateTreeConfiguration = propagator.getTreeConfigurationFor(searchResult.getLeft());
                    IMessageProcessorNode<?> flowNode = generateTreeConfiguration.searchNodeForEntity((MessageFlowEntity) searchResult.getRight());
                    ConnectorMetaData outputMetadata = propagator.getOutputMetadata(flowNode, project);
                    // Unlike the same-file case, a null output from another file is replaced by
                    // unknown metadata for the flow-ref node.
                    return outputMetadata != null ? outputMetadata : ConnectorMetaDataFactory.createUnknownConnectorMetaData(node);
                }
            }
        }
        // Reached when the flow-ref has no properties or no name, or when no flow with that name
        // is found.
        return ConnectorMetaDataFactory.createUnknownConnectorMetaData(node);
    }
}
