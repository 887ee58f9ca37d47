// Stand-in for outside code (the DataMapper plug-in, the studio host of 072 and 076): com.garletia.mule.datamapper.ui.graph.ListMetadataType, with the members its callers use.
package com.garletia.mule.datamapper.ui.graph;

/** A field that repeats: a list of its item type. */
public class ListMetadataType implements IMetadataType {

  private final IMetadataType itemType;

  public ListMetadataType(IMetadataType itemType) {
    this.itemType = itemType;
  }

  public IMetadataType getItemType() {
    return itemType;
  }
}
