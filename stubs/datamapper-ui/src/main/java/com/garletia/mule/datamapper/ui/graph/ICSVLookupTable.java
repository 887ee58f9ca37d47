// Stand-in for outside code (the DataMapper plug-in, the studio host of 072 and 076): com.garletia.mule.datamapper.ui.graph.ICSVLookupTable, with the members its callers use.
package com.garletia.mule.datamapper.ui.graph;

import java.util.List;

/** A lookup table read from a CSV file: its key columns and the file. */
public interface ICSVLookupTable extends ILookupTable {

  List<String> getKeysIds();

  String getCSVFilePath();
}
