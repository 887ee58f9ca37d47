/*
 * Resolves metadata for a router-style container by delegating every lookup to the propagation
 * manager. Inner processors start from the metadata that reaches the router and aim at the
 * router's expected output. The router's own output is always reported as unknown, unlike the
 * inherited VoidNodeMetadataResolver, which forwards the incoming metadata.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.ui.modules.core.metadata.ConnectorMetaData;
import org.mule.tooling.ui.modules.core.metadata.IContainerMetadataResolver;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;

public class RouterContainerMetadataResolver extends VoidNodeMetadataResolver implements IContainerMetadataResolver {

  @Override
  public ConnectorMetaData getInputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node,
                                            IMuleProject project) {
    return propagator.getExpectedOutputMetadata(node, project);
  }

  /**
   * Downstream processors get an unknown model tied to this node rather than the router's incoming
   * metadata.
   */
  @Override
  public ConnectorMetaData getOutputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node,
                                             IMuleProject project) {
    return ConnectorMetaDataFactory.createUnknownConnectorMetaData(node);
  }

  /**
   * Children begin from what flows into the router itself, not from anything the router produces.
   */
  @Override
  public ConnectorMetaData getInnerInputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node,
                                                 IMuleProject project) {
    return propagator.getIncomingMetadata(node, project);
  }

  /**
   * The last inner processor is expected to produce what is expected after the router as a whole.
   */
  @Override
  public ConnectorMetaData getInnerOutputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node,
                                                  IMuleProject project) {
    return propagator.getExpectedOutputMetadata(node, project);
  }

}
