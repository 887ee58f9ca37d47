// Stand-in for outside code (the DataMapper plug-in, the studio host of 072 and 076): com.garletia.mule.datamapper.ui.graph.IUserDefinedLookupTable, with the members its callers use.
package com.garletia.mule.datamapper.ui.graph;

import java.util.List;

/** A lookup table whose rows the user typed: its key columns and the name of its value column. */
public interface IUserDefinedLookupTable extends ILookupTable {

  List<String> getKeysIds();

  String getValue();
}
