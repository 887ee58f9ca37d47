// Stand-in for outside code (the DataMapper plug-in, the studio host of 072 and 076): com.garletia.mule.datamapper.ui.graph.ILookupTable, with the members its callers use.
package com.garletia.mule.datamapper.ui.graph;

/** A lookup table of a mapping, which scripts read through lookup("name").get(key). */
public interface ILookupTable {

  String getName();

  LookupTableType getType();
}
