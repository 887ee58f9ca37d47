package org.mule.tooling.ui.modules.core.metadata.resolver;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.ui.modules.core.metadata.ConnectorMetaData;
import org.mule.tooling.ui.modules.core.metadata.IContainerMetadataResolver;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;

/**
 * The implicit behaviour for a container of message processors, assuming it does not add message processors itself, is to use the
 * first message processor to get the input metadata and the last one to get the output metadata. This is used just as a base for
 * containers that do not know their inner message processors.
 * 
 * VoidContainer ... <- GetInputMetadata -> <- GetOutputMetadata ->
 */
public class VoidContainerMetadataResolver implements IContainerMetadataResolver {

  @Override
  public ConnectorMetaData getInputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node,
                                            IMuleProject project) {
    // With children, the container needs whatever its first child needs.
    if (node.hasChildren()) {
      IMessageProcessorNode<?> firstMP = node.getFirstChild();
      return propagator.getInputMetadata(firstMP, project);
    }
    // An empty container acts as a pass-through, so it takes its input from what the next step
    // expects.
    return propagator.getExpectedOutputMetadata(node, project);
  }

  @Override
  public ConnectorMetaData getOutputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node,
                                             IMuleProject project) {
    if (node.hasChildren()) {
      IMessageProcessorNode<?> lastMP = node.getLastChild();
      // Output comes from the last child, so any changes made by the children are reflected.
      return propagator.getOutputMetadata(lastMP, project);
    }
    // An empty container forwards the incoming metadata as its output.
    return propagator.getIncomingMetadata(node, project);
  }

  @Override
  public ConnectorMetaData getInnerInputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node,
                                                 IMuleProject project) {
    // The first inner processor sees what arrives at the container.
    return propagator.getIncomingMetadata(node, project);
  }

  @Override
  public ConnectorMetaData getInnerOutputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node,
                                                  IMuleProject project) {
    // The last inner processor must satisfy what is expected after the container.
    return propagator.getExpectedOutputMetadata(node, project);
  }

}
