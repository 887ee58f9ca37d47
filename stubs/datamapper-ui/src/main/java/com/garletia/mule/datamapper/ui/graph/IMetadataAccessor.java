// Stand-in for outside code (the DataMapper plug-in, the studio host of 072): com.garletia.mule.datamapper.ui.graph.IMetadataAccessor (the type only).
package com.garletia.mule.datamapper.ui.graph;

/** Gives the metadata of one side of a mapping. */
public interface IMetadataAccessor<T> {
}
