package org.mule.tooling.metadata.builder;

import java.util.ArrayList;
import java.util.List;

import org.mule.common.metadata.MetaData;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;

/**
 * What the object builder works on: the metadata of the object to build, the entries the node
 * already holds, and the items the user built in the builder's dialog.
 */
public enum ObjectBuilderManager {

  INSTANCE;

  private MetaData metadata;
  private List<PropertyCollection> propertyCollections = new ArrayList<>();
  private final List<IMetadataItem> items = new ArrayList<>();
  private boolean hasBuiltMetadata;

  public void setMetadata(MetaData metadata) {
    this.metadata = metadata;
  }

  public MetaData getMetadata() {
    return metadata;
  }

  /** The entries the node holds, whose values the builder starts from. */
  public void setPropertyCollections(List<PropertyCollection> propertyCollections) {
    this.propertyCollections = propertyCollections != null ? propertyCollections : new ArrayList<>();
  }

  /**
   * The object to build, from the payload of the metadata; its entries start with the values of the
   * node's entries of the same key. Null when there is no payload.
   */
  public IMetadataItem createRootItem() {
    if (metadata == null || metadata.getPayload() == null) {
      return null;
    }
    IMetadataItem root = new MetadataItem("", metadata.getPayload(), null);
    for (IMetadataItem child : root.getChildren()) {
      for (PropertyCollection entry : propertyCollections) {
        Property key = entry.getProperty(MetadataItem.KEY);
        if (key != null && child.getName().equals(key.getValue())) {
          Property value = entry.getProperty(MetadataItem.VALUE);
          Property refValue = entry.getProperty(MetadataItem.VALUE_REF);
          child.setValue(value != null ? value.getValue() : "");
          child.setRefValue(refValue != null ? refValue.getValue() : "");
        }
      }
    }
    return root;
  }

  public void clearItems() {
    items.clear();
  }

  /** Keeps the items the user built. */
  public void cacheItems(List<IMetadataItem> builtItems) {
    items.clear();
    items.addAll(builtItems);
  }

  public List<IMetadataItem> retrieveCachedMetadataItems() {
    return new ArrayList<>(items);
  }

  public boolean hasBuiltMetadata() {
    return hasBuiltMetadata;
  }

  public void setHasBuiltMetadata(boolean hasBuiltMetadata) {
    this.hasBuiltMetadata = hasBuiltMetadata;
  }
}
