// Stand-in for outside code (the DataMapper plug-in, the studio host of 072 and 076): com.garletia.mule.datamapper.ui.graph.IScript, with the members its callers use.
package com.garletia.mule.datamapper.ui.graph;

/** The MEL script of an association, which assigns output fields from input fields. */
public interface IScript {

  String getCode();
}
