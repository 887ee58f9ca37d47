/*
 * Extends the FTP endpoint description for a file endpoint. It keeps the inherited unknown payload
 * and inherited inbound properties, and adds one inbound property, two flow variables and one
 * outbound property, all typed STRING. The originalFilename key inherited from the parent is
 * reused here as a flow variable name.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver;

import org.mule.common.metadata.DefaultSimpleMetaDataModel;
import org.mule.common.metadata.MetaData;
import org.mule.common.metadata.MetaDataPropertyScope;
import org.mule.common.metadata.datatype.DataType;
import org.mule.common.metadata.property.DescriptionMetaDataProperty;
import org.mule.tooling.core.model.IMuleProject;

public class FileEndpointMetadataResolver extends FTPEndpointMetadataResolver {
	
	public static final String FILENAME_PROPERTY_NAME = "filename";
	public static final String MOVE_TO_DIRECTORY_PROPERTY_NAME = "moveToDirectory";
	public static final String DIRECTORY_PROPERTY_NAME = "directory";

	@Override
	protected void addOutputInboundProperties(MetaData metaData, IMuleProject muleProject) {
		// The parent's inbound properties are added first, giving four inbound properties in all:
		// fileSize, originalFilename, timestamp and directory.
		super.addOutputInboundProperties(metaData, muleProject);
		metaData.addProperty(MetaDataPropertyScope.INBOUND, DIRECTORY_PROPERTY_NAME, new DefaultSimpleMetaDataModel(DataType.STRING), new DescriptionMetaDataProperty("Folder when the file resides."));
	}

	@Override
	protected void addOutputFlowVariables(MetaData metaData, IMuleProject muleProject) {
		// Both flow variables reuse constants: moveToDirectory from this class and
		// originalFilename from the parent.
		metaData.addProperty(MetaDataPropertyScope.FLOW, MOVE_TO_DIRECTORY_PROPERTY_NAME, new DefaultSimpleMetaDataModel(DataType.STRING));
		metaData.addProperty(MetaDataPropertyScope.FLOW, ORIGINAL_FILE_NAME_PROPERTY_NAME, new DefaultSimpleMetaDataModel(DataType.STRING));
	}

	@Override
	protected void addOutboundProperties(MetaData metaData, IMuleProject muleProject) {
		// Only one outbound property, filename, is declared for this endpoint.
		metaData.addProperty(MetaDataPropertyScope.OUTBOUND, FILENAME_PROPERTY_NAME, new DefaultSimpleMetaDataModel(DataType.STRING));
	}
}
