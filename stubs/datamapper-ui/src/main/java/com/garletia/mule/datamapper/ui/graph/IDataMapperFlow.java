// Stand-in for outside code (the DataMapper plug-in, the studio host of 072 and 076): com.garletia.mule.datamapper.ui.graph.IDataMapperFlow, with the members its callers use.
package com.garletia.mule.datamapper.ui.graph;

import java.util.List;

/** A mapping: the metadata of its two sides, the associations between their records, and its lookup tables. */
public interface IDataMapperFlow {

  IMetadataAccessor<IMappingFormatProperties> getInputMetadata();

  IMetadataAccessor<IMappingFormatProperties> getOutputMetadata();

  List<IMetadataAssociation> getMappings();

  List<ILookupTable> getLookupTables();
}
