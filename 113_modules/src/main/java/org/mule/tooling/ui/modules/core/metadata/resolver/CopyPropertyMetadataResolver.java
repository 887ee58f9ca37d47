/*
 * Computes a copy-property node's output by copying upstream inbound properties whose names match
 * the node's propertyName pattern into the outbound scope. It then returns the upstream metadata
 * itself. The pattern is checked by the nested evaluator, which reports each match through the
 * callback interface. A pattern is either a lone "*", a single leading or trailing "*", or an
 * exact name.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataProperties;
import org.mule.common.metadata.MetaDataPropertyScope;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.IReadOnlyProperty;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.ui.modules.core.metadata.ConnectorMetaData;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;

public class CopyPropertyMetadataResolver extends VoidNodeMetadataResolver {

    @Override
    public ConnectorMetaData getOutputMetadata(MetadataPropagationManager metadataPropagationManager, IMessageProcessorNode<?> node, IMuleProject muleProject) {
        final ConnectorMetaData inputMetadata = metadataPropagationManager.getIncomingMetadata(node, muleProject);
        // Missing upstream metadata, or an empty metadata field in it, is returned untouched.
        if ((inputMetadata != null) && (inputMetadata.getMetadata() != null)) {
            // The cast assumes every node handled here holds an IMessageFlowNode value.
            IMessageFlowNode setPropertyNode = (IMessageFlowNode) node.getValue();
            IReadOnlyPropertyCollection setPropertyProperties = setPropertyNode.getProperties();
            if (setPropertyProperties != null) {
                IReadOnlyProperty propertyNameProperty = setPropertyProperties.getProperty("propertyName");
                // A missing or blank property name copies nothing, and the input is returned
                // unchanged.
                if ((propertyNameProperty != null) && !StringUtils.isBlank(propertyNameProperty.getValue())) {
                    final String propertyNameValue = propertyNameProperty.getValue();
                    MetaDataProperties properties = inputMetadata.getMetadata().getProperties(MetaDataPropertyScope.INBOUND);
                    final Set<MetaDataField> inboundProperties = properties.getFields();
                    final WildcardAttributeEvaluator wildcardEvaluator = new WildcardAttributeEvaluator(propertyNameValue);
                    // Matches are added to the OUTBOUND scope of the metadata returned by
                    // getIncomingMetadata; no copy is made here, so that object is changed in
                    // place.
                    wildcardEvaluator.processValues(inboundProperties, new MatchCallback() {

                        @Override
                        public void processMatch(MetaDataField matchedValue) {
                            inputMetadata.getMetadata().getProperties(MetaDataPropertyScope.OUTBOUND).add(matchedValue);
                        }
                    });
                }
            }
        }
        return inputMetadata;
    }

    /**
     * Receives each inbound field whose name matches the pattern.
     */
    public static interface MatchCallback {

        public void processMatch(MetaDataField matchedValue);
    }

    /**
     * Matches field names against one wildcard pattern given to the constructor.
     */
    public class WildcardAttributeEvaluator {

        private String escapedValue;

        public WildcardAttributeEvaluator(String attributeValue) {
            this.escapedValue = attributeValue.replaceAll("\\*", "*");
        }

        public void processValues(Set<MetaDataField> values, CopyPropertyMetadataResolver.MatchCallback matchCallback) {
            // Calls the callback once per matching field, in the set's iteration order.
            for (MetaDataField metaDataField : values) {
                if (matches(metaDataField.getName())) {
                    matchCallback.processMatch(metaDataField);
                }
            }
        }

        /**
         * Examples: "*" matches every name; "*id" matches "userid"; "http.*" matches
         * "http.method"; "a*b" matches only the literal "a*b". A pattern such as "*a*" falls into
         * the leading-star branch and needs the name to end with "a*". Null names never match.
         */
        private boolean matches(String value) {
            if (value == null) {
                return false;
            } else if (escapedValue.equals("*")) {
                return true;
            } else if (escapedValue.startsWith("*")) {
                return value.endsWith(escapedValue.substring(1, escapedValue.length()));
            } else if (escapedValue.endsWith("*")) {
                return value.startsWith(escapedValue.substring(0, escapedValue.length() - 1));
            } else {
                return value.equals(escapedValue);
            }
        }
    }
}
