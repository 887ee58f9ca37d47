// Stand-in for outside code (the DataMapper plug-in, the studio host of 072 and 076): com.garletia.mule.datamapper.ui.graph.ElementMetadataType, with the members its callers use.
package com.garletia.mule.datamapper.ui.graph;

/** A field that holds fields of its own. */
public class ElementMetadataType implements IMetadataType {
}
