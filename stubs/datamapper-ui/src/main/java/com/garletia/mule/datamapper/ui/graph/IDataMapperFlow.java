// Stand-in for outside code (the DataMapper plug-in, the studio host of 072): com.garletia.mule.datamapper.ui.graph.IDataMapperFlow (the type only).
package com.garletia.mule.datamapper.ui.graph;

/** The DataMapper editor of a mapping. */
public interface IDataMapperFlow {
}
