/*
 * Computes metadata for an enricher scope, whose child processors produce a value that is stored
 * into the surrounding message rather than replacing its payload. getOutputMetadata works forward:
 * it takes the metadata arriving at the enricher, resolves the source expression against the first
 * child's output, and adds the result as a property named by the target expression.
 * getInnerOutputMetadata works backward from the metadata expected after the enricher to state
 * what the children must produce. Both methods handle either a single target/source pair on the
 * enricher itself or several pairs in nested elements. The nested pairs are read only when the
 * top-level target is missing.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.MetaDataPropertyScope;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.ui.modules.core.metadata.ConnectorMetaData;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;
import org.mule.tooling.ui.modules.core.metadata.resolver.script.MetaDataModelScriptResolver;
import org.mule.tooling.ui.modules.core.metadata.resolver.script.ScriptUtils;
import org.mule.tooling.ui.modules.core.metadata.resolver.script.TargetPropertyScriptResolver;
import org.mule.tooling.utils.Pair;

public class EnricherMetadataResolver extends VoidContainerMetadataResolver {

    private static final String ENRICHER_OPERATION_NAME = "Enricher";

    private static final String SOURCE_PROPERTY_NAME = "source";

    private static final String TARGET_PROPERTY_NAME = "target";

    @Override
    public ConnectorMetaData getOutputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node, IMuleProject project) {
        // This is the message as it arrives before the enricher. When it carries no metadata, an
        // empty one is created so that properties can still be added.
        ConnectorMetaData expectedInputMetadata = propagator.getIncomingMetadata(node, project);
        MetaData metadata = expectedInputMetadata.getMetadata();// this is the metadata that flows
        IMessageFlowNode enricherNode = (IMessageFlowNode) node.getValue();
        if (metadata == null) {
            metadata = ConnectorMetaDataFactory.createEmptyMetadata();
        }

        // Only the first child's output is used as the source of the enriched value.
        IMessageProcessorNode<?> firstChild = node.getFirstChild();
        ConnectorMetaData outputMetadata = propagator.getOutputMetadata(firstChild, project);

        // Without child output or enricher properties, the incoming metadata is returned without
        // added properties, wrapped under the enricher's name.
        if (outputMetadata != null && outputMetadata.getMetadata() != null && enricherNode.getProperties() != null) {
            IReadOnlyPropertyCollection properties = enricherNode.getProperties();
            String targetPropertyValue = PropertiesUtils.getPropertyValue(properties, TARGET_PROPERTY_NAME);
            // A missing source defaults to "#[payload]", so the whole child payload is resolved as
            // the enriched value.
            String sourcePropertyValue = PropertiesUtils.getPropertyValue(properties, SOURCE_PROPERTY_NAME, "#[payload]");

            // isBlank treats a whitespace-only target as missing, so the nested elements are
            // consulted instead. Each nested pair with a non-blank target adds one property, and
            // nested pairs with blank targets are skipped.
            if (StringUtils.isBlank(targetPropertyValue)) {
                List<IReadOnlyPropertyCollection> nestedElementProperties = PropertiesUtils.getNestedElementProperties(enricherNode, new String[] { "http://www.garletia.org/schema/mule/core/enrich" });
                for (IReadOnlyPropertyCollection nestedProperty : nestedElementProperties) {
                    String nestedTargetPropertyValue = PropertiesUtils.getPropertyValue(nestedProperty, TARGET_PROPERTY_NAME);
                    String nestedSourcePropertyValue = PropertiesUtils.getPropertyValue(nestedProperty, SOURCE_PROPERTY_NAME, "#[payload]");
                    if (!StringUtils.isBlank(nestedTargetPropertyValue)) {
                        enrichWithIncomingMetadata(project, metadata, outputMetadata, nestedTargetPropertyValue, nestedSourcePropertyValue);
                    }
                }
            } else {
                enrichWithIncomingMetadata(project, metadata, outputMetadata, targetPropertyValue, sourcePropertyValue);
            }
        }

        // Returns the same metadata instance received from the propagator, or its empty
        // replacement, now carrying any added properties.
        return new ConnectorMetaData(metadata, enricherNode.getName(), ENRICHER_OPERATION_NAME, "");
    }

    /**
     * Adds a property to metadata in place. Nothing is added when the target expression does not
     * resolve to a name/scope pair or the source expression yields no model from the child output.
     */
    private void enrichWithIncomingMetadata(IMuleProject project, MetaData metadata, ConnectorMetaData outputMetadata, String targetPropertyValue, String sourcePropertyValue) {
        Pair<String, MetaDataPropertyScope> target = new TargetPropertyScriptResolver().resolve(targetPropertyValue);

        MetaDataModelScriptResolver metaDataModelScriptResolver = new MetaDataModelScriptResolver(project);
        MetaDataModel resolve = metaDataModelScriptResolver.resolve(outputMetadata.getMetadata(), sourcePropertyValue);
        if (target != null && resolve != null) {
            metadata.addProperty(target.getRight(), target.getLeft(), resolve);
        }
    }

    @Override
    public ConnectorMetaData getInnerOutputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node, IMuleProject project) {
        IMessageFlowNode enricherNode = (IMessageFlowNode) node.getValue();
        // The expected output is the metadata required after the enricher. The children's expected
        // result is derived from where the enricher writes into it.
        ConnectorMetaData expectedOutputMetadata = propagator.getExpectedOutputMetadata(node, project);
        DefaultMetaData enrichedMetadata = ConnectorMetaDataFactory.createEmptyMetadata();
        if (expectedOutputMetadata != null && expectedOutputMetadata.getMetadata() != null) {
            IReadOnlyPropertyCollection properties = enricherNode.getProperties();
            String targetProperty = PropertiesUtils.getPropertyValue(properties, TARGET_PROPERTY_NAME);

            // Unlike getOutputMetadata, this check uses isEmpty, so a whitespace-only target is
            // treated as a real target. Nested targets are passed on even when they are blank.
            if (StringUtils.isEmpty(targetProperty)) {
                List<IReadOnlyPropertyCollection> nestedElementProperties = PropertiesUtils.getNestedElementProperties(enricherNode, new String[] { "http://www.garletia.org/schema/mule/core/enrich" });
                for (IReadOnlyPropertyCollection nestedProperty : nestedElementProperties) {
                    String nestedTargetPropertyValue = PropertiesUtils.getPropertyValue(nestedProperty, TARGET_PROPERTY_NAME);
                    // Results accumulate: each call may replace enrichedMetadata or add to it, and
                    // the next nested element builds on the value returned.
                    enrichedMetadata = enrichWithExpectedOutput(project, expectedOutputMetadata, enrichedMetadata, nestedProperty, nestedTargetPropertyValue);
                }
            } else {
                enrichedMetadata = enrichWithExpectedOutput(project, expectedOutputMetadata, enrichedMetadata, properties, targetProperty);
            }
        }
        return ConnectorMetaDataFactory.create(node, enrichedMetadata);
    }

    /**
     * Works in the reverse direction of enrichWithIncomingMetadata. The target expression is
     * resolved against the expected output to find the type written there, and the source
     * expression decides where that type must appear in the children's output.
     */
    private DefaultMetaData enrichWithExpectedOutput(IMuleProject project, ConnectorMetaData expectedOutputMetadata, DefaultMetaData enrichedMetadata, IReadOnlyPropertyCollection properties, String targetProperty) {

        String sourcePropertyValue = PropertiesUtils.getPropertyValue(properties, SOURCE_PROPERTY_NAME, "#[payload]");

        MetaDataModelScriptResolver metaDataModelScriptResolver = new MetaDataModelScriptResolver(project);
        MetaDataModel resolve = metaDataModelScriptResolver.resolve(expectedOutputMetadata.getMetadata(), targetProperty);

        if (resolve != null) {
            // When the source reads the payload, a new metadata is built from the accumulated one
            // with resolve as its payload. Otherwise the source names a property, and the type is
            // added under that name and scope; an unresolvable source adds nothing.
            if (ScriptUtils.isPayloadScript(sourcePropertyValue)) {
                enrichedMetadata = new DefaultMetaData(enrichedMetadata, resolve);
            } else {
                Pair<String, MetaDataPropertyScope> target = new TargetPropertyScriptResolver().resolve(sourcePropertyValue);
                if (target != null) {
                    enrichedMetadata.addProperty(target.getRight(), target.getLeft(), resolve);
                }
            }
        }
        return enrichedMetadata;
    }
}
