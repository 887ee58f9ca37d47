// Stand-in for outside code (the DataMapper plug-in, the studio host of 072 and 076): com.garletia.mule.datamapper.ui.graph.IMetadataAssociation, with the members its callers use.
package com.garletia.mule.datamapper.ui.graph;

import com.tordarel.gui.model.GraphMetadata;

/** The link between an input record and an output record of a mapping: its name, its script and its filter. */
public interface IMetadataAssociation {

  String getName();

  GraphMetadata getInput();

  GraphMetadata getOutput();

  IScript getScript();

  /** The XPath condition the input elements must meet, null when none. */
  String getFilterCondition();
}
