// Stand-in for outside code (the DataMapper plug-in, the studio host of 072 and 076): com.garletia.mule.datamapper.ui.graph.IMetadataAccessor, with the members its callers use.
package com.garletia.mule.datamapper.ui.graph;

/** Gives the metadata of one side of a mapping: its records, its format and the format's settings. */
public interface IMetadataAccessor<T> extends IMetadataContainer {

  IMappingFormat getFormat();

  T getMappingFormatProperties();
}
