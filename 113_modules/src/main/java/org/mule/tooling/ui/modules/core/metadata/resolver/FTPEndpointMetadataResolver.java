/*
 * Describes the message produced by an FTP endpoint. The payload type is left unknown, and three
 * inbound properties are declared with simple types, two of them with descriptions. Both methods
 * override hooks of the endpoint resolver base class. The property-name constants are public, so
 * subclasses can reuse the same keys.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import org.mule.common.metadata.DefaultSimpleMetaDataModel;
import org.mule.common.metadata.DefaultUnknownMetaDataModel;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataModel;
import org.mule.common.metadata.MetaDataPropertyScope;
import org.mule.common.metadata.datatype.DataType;
import org.mule.common.metadata.property.DescriptionMetaDataProperty;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;

public class FTPEndpointMetadataResolver extends EndpointNodeMetaDataResolver {
	
	public static final String FILE_SIZE_PROPERTY_NAME= "fileSize";
	public static final String TIMESTAMP_PROPERTY_NAME = "timestamp";
	public static final String ORIGINAL_FILE_NAME_PROPERTY_NAME = "originalFilename";
	
	@Override
	protected MetaDataModel createOutputPayload(IMessageProcessorNode<?> node, IMuleProject muleProject) {
		// A new unknown model is returned on each call, whatever the node or project.
		return new DefaultUnknownMetaDataModel();
	}
	
	@Override
	protected void addOutputInboundProperties(MetaData metaData, IMuleProject muleProject) {
		// fileSize and timestamp are typed LONG and originalFilename is typed STRING. Only
		// timestamp carries no description.
		metaData.addProperty(MetaDataPropertyScope.INBOUND, FILE_SIZE_PROPERTY_NAME, new DefaultSimpleMetaDataModel(DataType.LONG), new DescriptionMetaDataProperty("File's size in bytes"));
		metaData.addProperty(MetaDataPropertyScope.INBOUND, ORIGINAL_FILE_NAME_PROPERTY_NAME, new DefaultSimpleMetaDataModel(DataType.STRING), new DescriptionMetaDataProperty("Name of the read file"));
		metaData.addProperty(MetaDataPropertyScope.INBOUND, TIMESTAMP_PROPERTY_NAME, new DefaultSimpleMetaDataModel(DataType.LONG));
	}
}
