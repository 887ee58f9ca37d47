// Stand-in for outside code (the DataMapper plug-in, the studio host of 072 and 076): com.garletia.mule.datamapper.ui.graph.IDataBaseLookupTable, with the members its callers use.
package com.garletia.mule.datamapper.ui.graph;

/** A lookup table read from a database: its connection and its query. */
public interface IDataBaseLookupTable extends ILookupTable {

  Object getConnection();

  String getSqlQuery();
}
