// Stand-in for outside code (the DataMapper plug-in, the studio host of 072): com.garletia.mule.datamapper.ui.graph.MappingFormat, with the members its callers use.
package com.garletia.mule.datamapper.ui.graph;

/** The data formats the DataMapper maps natively; a format of a plug-in builds on one of them. */
public enum MappingFormat {
  XML
}
