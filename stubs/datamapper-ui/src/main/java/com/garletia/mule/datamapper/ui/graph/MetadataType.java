// Stand-in for outside code (the DataMapper plug-in, the studio host of 072): com.garletia.mule.datamapper.ui.graph.MetadataType (the type only).
package com.garletia.mule.datamapper.ui.graph;

/** The kind of metadata a wizard makes (input or output). */
public interface MetadataType {
}
