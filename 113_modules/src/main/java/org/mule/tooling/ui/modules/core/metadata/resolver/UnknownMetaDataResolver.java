/*
 * Reports unknown metadata for both the input and the output of a node, labelled with the node's
 * name. Each resolve hook returns a fresh DefaultMetaData wrapping a DefaultUnknownMetaDataModel.
 * buildConnectorMetadata then wraps the output metadata it receives in a ConnectorMetaData, using
 * the name from MessageFlowUtils.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import org.mule.common.metadata.DefaultMetaData;
import org.mule.common.metadata.DefaultUnknownMetaDataModel;
import org.mule.common.metadata.MetaData;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.ui.modules.core.metadata.ConnectorMetaData;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;

public class UnknownMetaDataResolver extends AbstractMessageFlowNodeMetaDataResolver {

  /**
   * The propagator, node and project are ignored, so every node gets the same unknown shape.
   */
  @Override
  protected MetaData resolveOutputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node,
                                           IMuleProject project) {
    return new DefaultMetaData(new DefaultUnknownMetaDataModel());
  }

  @Override
  protected MetaData resolveInputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node,
                                          IMuleProject project) {
    return new DefaultMetaData(new DefaultUnknownMetaDataModel());
  }

  /**
   * Unlike SetPayloadMetadataResolver, which uses a fixed "Set Payload" label, this uses the
   * node's own name in both name slots and an empty string for the last field.
   */
  @Override
  protected ConnectorMetaData buildConnectorMetadata(IMessageProcessorNode<?> node, IMuleProject project,
                                                     MetaData outputMetadata) {
    String name = MessageFlowUtils.getName(node.getValue());
    return new ConnectorMetaData(outputMetadata, name, name, "");
  }

}
