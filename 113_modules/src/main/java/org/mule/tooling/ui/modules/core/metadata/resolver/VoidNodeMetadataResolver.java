package org.mule.tooling.ui.modules.core.metadata.resolver;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.ui.modules.core.metadata.ConnectorMetaData;
import org.mule.tooling.ui.modules.core.metadata.INodeMetadataResolver;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;

/**
 * The implicit behaviour for a message processor is to forward the incoming and expected metadata. This is used just as a base for
 * message processors that do not know how to handle metadata.
 */
public class VoidNodeMetadataResolver implements INodeMetadataResolver {

  @Override
  public ConnectorMetaData getInputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node,
                                            IMuleProject project) {
    // The node requires nothing itself, so it reports what the next step expects as its input.
    return propagator.getExpectedOutputMetadata(node, project);
  }

  @Override
  public ConnectorMetaData getOutputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node,
                                             IMuleProject project) {
    // The output is the incoming metadata unchanged, because the node is treated as not altering
    // the message.
    return propagator.getIncomingMetadata(node, project);
  }

}
