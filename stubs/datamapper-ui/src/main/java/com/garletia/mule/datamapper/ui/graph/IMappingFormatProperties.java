// Stand-in for outside code (the DataMapper plug-in, the studio host of 072): com.garletia.mule.datamapper.ui.graph.IMappingFormatProperties, with the members its callers use.
package com.garletia.mule.datamapper.ui.graph;

/** The reader or writer settings of one side of a mapping. */
public interface IMappingFormatProperties {

  IMappingFormat getMappingFormat();
}
