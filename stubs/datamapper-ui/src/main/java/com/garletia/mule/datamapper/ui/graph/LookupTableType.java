// Stand-in for outside code (the DataMapper plug-in, the studio host of 072 and 076): com.garletia.mule.datamapper.ui.graph.LookupTableType, with the members its callers use.
package com.garletia.mule.datamapper.ui.graph;

/** The kinds of lookup tables of a mapping. */
public enum LookupTableType {
  CSV, DataBase, UserDefined
}
