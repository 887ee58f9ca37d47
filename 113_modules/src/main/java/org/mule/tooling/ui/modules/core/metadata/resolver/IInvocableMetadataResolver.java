/*
 * Declares how metadata is obtained for a node from the side of its invoker. Both the incoming and
 * the output metadata are computed with the propagator within a project.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.ui.modules.core.metadata.ConnectorMetaData;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;

public interface IInvocableMetadataResolver {

    ConnectorMetaData getInvokerIncomingMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node, IMuleProject project);

    ConnectorMetaData getInvokerOutputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node, IMuleProject project);
}
