// Stand-in for outside code (the DataMapper plug-in, the studio host of 072 and 076): com.garletia.mule.datamapper.ui.graph.IMetadataContainer, with the members its callers use.
package com.garletia.mule.datamapper.ui.graph;

import java.util.List;

import com.tordarel.gui.model.GraphMetadata;

/** Holds the records of one side of a mapping. */
public interface IMetadataContainer {

  List<GraphMetadata> getMetadata();
}
