// Stand-in for outside code (the DataMapper plug-in, the studio host of 072): com.garletia.mule.datamapper.ui.graph.IMappingFormatSupports, with the members its callers use.
package com.garletia.mule.datamapper.ui.graph;

/** What the DataMapper lets the user do with a format's metadata. */
public interface IMappingFormatSupports {

  boolean supportCreateFromOpposite();

  boolean supportEditMetadata();
}
