package org.mule.tooling.metadata.types.converters;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.types.model.MetadataTypeDefinition;

/**
 * Turns a persisted custom type definition of one format and origin into a metadata type, and back.
 */
public interface IMetadataTypeConverter {

    MetadataType toMetadataType(IMuleProject project, MetadataTypeDefinition metadataTypeDefinition);

    MetadataTypeDefinition toMetadataTypeDefinition(MetadataType structure);
}
