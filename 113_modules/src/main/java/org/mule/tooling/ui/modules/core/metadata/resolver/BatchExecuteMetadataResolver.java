/*
 * Resolves metadata for a batch-execute element, which runs the batch named by its "name"
 * attribute. For input, it looks for that batch container first among the current configuration's
 * top-level nodes and then across the project's configuration cache, and takes the input metadata
 * of the batch's input block. Output is a POJO model of a batch job instance class loaded from the
 * project classpath. The connector name is the node's name and the operation is fixed to "Flow
 * Reference".
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import java.util.List;

import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.PojoMetaDataModel;
import org.mule.common.metadata.builder.DefaultMetaDataBuilder;
import org.mule.tooling.core.classloader.ProjectClasspathUtils;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.messageflow.util.TreeMuleConfiguration;
import org.mule.tooling.model.messageflow.util.TreeMuleConfigurationGenerator;
import org.mule.tooling.ui.modules.core.metadata.ConnectorMetaData;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;
import org.mule.tooling.utils.Pair;

public class BatchExecuteMetadataResolver extends AbstractMessageFlowNodeMetaDataResolver
{

    /**
     * The node attribute that holds the name of the referenced batch.
     */
    private static final String NAME_PROPERTY = "name";

    @Override
    protected MetaData resolveInputMetadata(MetadataPropagationManager resolverManager, IMessageProcessorNode<?> node, IMuleProject project) {
        MetaData result = null;

        // Assumes batch-execute nodes hold a PatternNode; any other value type fails the cast.
        PatternNode entity = (PatternNode) node.getValue();
        IReadOnlyPropertyCollection properties = entity.getProperties();
        if (properties != null) {
            IReadOnlyProperty property = properties.getProperty(NAME_PROPERTY);

            // An empty name skips both searches, and the method falls through to empty metadata.
            if (!PropertiesUtils.isEmptyProperty(property)) {
                //We found referenced flow
                String batchRefName = property.getValue();
                //We search for this node on the same flow
                List<IMessageProcessorNode<?>> children = node.getRoot().getChildren();


                // Only direct children of the configuration root are scanned. The loop does not
                // break, so when several containers share the name, the last one's result, even a
                // null one, is kept.
                for (IMessageProcessorNode<?> containerNode : children) {
                    Object rootElement = containerNode.getValue();
                    if (rootElement instanceof Container) {
                        Container batch = (Container) rootElement;
                        String name = batch.getName();
                        if (name.equals(batchRefName)) {
                            result = getInputMetadata(resolverManager, project, containerNode);
                        }
                    }
                }

                // The project-wide search also runs when a local match had no batch input block,
                // because that leaves the result null.
                if (result == null) {
                    //We couldn't found the referenced batch on the same flow
                    //We search for the batch container on all the project
                    Pair<MuleConfiguration, Container> searchResult = project.getConfigurationsCache().searchMuleFlowByName(batchRefName);
                    if (searchResult != null) {
                        // The matching configuration is turned into a tree so the container's node
                        // and its children can be reached.
                        TreeMuleConfiguration generateTreeConfiguration = new TreeMuleConfigurationGenerator().generateTreeConfiguration(searchResult.getLeft());
                        IMessageProcessorNode<?> containerNode = generateTreeConfiguration.searchNodeForEntity(searchResult.getRight());
                        result = getInputMetadata(resolverManager, project, containerNode);
                    }
                }
            }
        }

        // Never returns null: an unresolved reference yields empty metadata.
        if (result == null) {
            result = ConnectorMetaDataFactory.createEmptyMetadata();
        }

        return result;
    }

    /**
     * Returns null when the container has no children or its first child is not a batch input
     * block; the caller treats null as not found. Only the first nested container is checked.
     */
    protected MetaData getInputMetadata(MetadataPropagationManager resolverManager, IMuleProject project, IMessageProcessorNode<?> containerNode) {
        MetaData result = null;
        List<IMessageProcessorNode<?>> nestedContainers = containerNode.getChildren();
        if (!nestedContainers.isEmpty()) {
            //The first nested container of the referenced batch is expected to be its input block
            IMessageProcessorNode<?> nestedContainer = nestedContainers.get(0);
            if (CoreUtils.isBatchInput(nestedContainer.getValue())) {

                ConnectorMetaData inputMetadata = resolverManager.getInputMetadata(nestedContainer, project);
                // When the manager has nothing, this gives empty metadata rather than null, so a
                // found input block stops the project-wide search.
                result = inputMetadata != null ? inputMetadata.getMetadata() : ConnectorMetaDataFactory.createEmptyMetadata();
            }
        }
        return result;
    }

    @Override
    protected String getOperationName(IMessageProcessorNode<?> node, IMuleProject project, IMessageFlowNode entity) {
        return "Flow Reference";
    }

    @Override
    protected String getConnectorName(IMessageFlowNode entity) {
        return entity.getName();
    }

    @Override
    protected MetaData resolveOutputMetadata(MetadataPropagationManager resolverManager, IMessageProcessorNode<?> node, IMuleProject project) {
        // The class is loaded by name from the project's classpath and turned into a POJO payload,
        // regardless of the referenced batch.
        PojoMetaDataModel payload = (PojoMetaDataModel) new DefaultMetaDataBuilder().createPojo(ProjectClasspathUtils.loadClass("com.garletia.module.batch.api.BatchJobInstance", project)).build();
        return new DefaultMetaData(payload);
    }

}
