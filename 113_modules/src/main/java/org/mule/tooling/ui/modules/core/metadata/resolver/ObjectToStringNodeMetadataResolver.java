/*
 * Gives an object-to-string node a STRING payload, except when the incoming content type is CSV,
 * JSON or XML; in those cases the inherited void behavior decides the output.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import org.mule.common.metadata.DefaultSimpleMetaDataModel;
import org.mule.common.metadata.datatype.DataType;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.ui.modules.core.metadata.ConnectorMetaData;
import org.mule.tooling.ui.modules.core.metadata.MetadataModelHelper;
import org.mule.tooling.ui.modules.core.metadata.MetadataPropagationManager;

public class ObjectToStringNodeMetadataResolver extends VoidNodeMetadataResolver {

    @Override
    public ConnectorMetaData getOutputMetadata(MetadataPropagationManager propagator, IMessageProcessorNode<?> node,
	    IMuleProject project) {

	// The incoming metadata must be non-null here; it is dereferenced on the next line without a
	// check.
	ConnectorMetaData incomingMetadata = propagator.getIncomingMetadata(node, project);
	DataType contentType = MetadataModelHelper.getContentType(incomingMetadata.getMetadata().getPayload());
	
	// Content types are compared by identity, so only these three constants take the inherited
	// path. Every other type, including an unknown one, becomes STRING and is built with the
	// incoming metadata passed along.
	if (contentType==DataType.CSV || contentType==DataType.JSON || contentType==DataType.XML) {
	    return super.getOutputMetadata(propagator, node, project);
	} else {
	    return ConnectorMetaDataFactory.createMetaData(node, new DefaultSimpleMetaDataModel(DataType.STRING), incomingMetadata.getMetadata());
	}
    }
}
