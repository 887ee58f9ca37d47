// Stand-in for outside code (the DataMapper plug-in, the studio host of 072 and 076): com.garletia.mule.datamapper.ui.graph.IMetadataType, with the members its callers use.
package com.garletia.mule.datamapper.ui.graph;

/** The kind of value a field holds: a simple type, an element (a structure) or a list. */
public interface IMetadataType {
}
