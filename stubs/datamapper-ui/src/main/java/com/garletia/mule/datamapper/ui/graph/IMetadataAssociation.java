// Stand-in for outside code (the DataMapper plug-in, the studio host of 072): com.garletia.mule.datamapper.ui.graph.IMetadataAssociation (the type only).
package com.garletia.mule.datamapper.ui.graph;

/** The link between a mapping's metadata and its fields. */
public interface IMetadataAssociation {
}
