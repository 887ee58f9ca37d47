// Stand-in for outside code (the DataMapper plug-in): com.garletia.mule.datamapper.ui.graph.impl.DataStructure, with the members its callers use.
package com.garletia.mule.datamapper.ui.graph.impl;

/** How a record occurs in its document: once, as the elements of a list, or as the elements of nested lists. */
public enum DataStructure {
  OBJECT, SINGLE_DIMENSIONAL_COLLECTION, MULTI_DIMENSIONAL_COLLECTION
}
