/*
 * Wraps one metadata model as a node of the object builder's tree. Children mirror the fields of a
 * defined map, or of a list's element model, and each child keeps this item as its parent. Value
 * and reference are held as strings that are never null, and asMap turns them into the attributes
 * of the entry's element.
 */
package org.mule.tooling.metadata.builder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.mule.common.metadata.DefinedMapMetaDataModel;
import org.mule.common.metadata.ListMetaDataModel;
import org.mule.common.metadata.MetaDataField;
import org.mule.common.metadata.MetaDataModel;

/**
 * An entry of an object built from its metadata. Its children are made on first request and kept.
 */
public class MetadataItem implements IMetadataItem {

  /**
   * These attribute names are written by asMap and read back by ObjectBuilderManager when it
   * matches a node's entries to items.
   */
  public static final String KEY = "key";
  public static final String VALUE = "value";
  public static final String VALUE_REF = "value-ref";

  private final String name;
  private final MetaDataModel model;
  private final IMetadataItem parent;
  private List<IMetadataItem> children;
  private String value = "";
  private String refValue = "";

  public MetadataItem(String name, MetaDataModel model, IMetadataItem parent) {
    this.name = name;
    this.model = model;
    this.parent = parent;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public MetaDataModel getModel() {
    return model;
  }

  @Override
  public IMetadataItem getParent() {
    return parent;
  }

  @Override
  public IMetadataItem[] getChildren() {
    // Children are built only once. Later calls return a new array over the same list, so values
    // set on children persist.
    if (children == null) {
      children = new ArrayList<>();
      // A list is unwrapped to its element model, so a list of maps shows the map's fields. Any
      // other non-map model yields no children.
      MetaDataModel structure = model instanceof ListMetaDataModel ? ((ListMetaDataModel) model).getElementModel() : model;
      if (structure instanceof DefinedMapMetaDataModel) {
        for (MetaDataField field : ((DefinedMapMetaDataModel) structure).getFields()) {
          children.add(new MetadataItem(field.getName(), field.getMetaDataModel(), this));
        }
      }
    }
    return children.toArray(new IMetadataItem[0]);
  }

  @Override
  public List<IMetadataItem> getCachedChildren() {
    // Never builds children: before the first getChildren call this returns a fresh empty list
    // that is not kept.
    return children != null ? children : new ArrayList<>();
  }

  @Override
  public Object getValue() {
    return value;
  }

  @Override
  public Object getRefValue() {
    return refValue;
  }

  @Override
  public void setValue(String value) {
    // Null is stored as an empty string, which asMap then leaves out.
    this.value = value == null ? "" : value;
  }

  @Override
  public void setRefValue(String refValue) {
    this.refValue = refValue == null ? "" : refValue;
  }

  @Override
  public Map<String, String> asMap() {
    Map<String, String> attributes = new HashMap<>();
    // The root item has the name "", so its map has no key. For example, name "id", value "" and
    // reference "x" give {key=id, value-ref=x}.
    if (StringUtils.isNotBlank(name)) {
      attributes.put(KEY, name);
    }
    if (StringUtils.isNotBlank(value)) {
      attributes.put(VALUE, value);
    }
    if (StringUtils.isNotBlank(refValue)) {
      attributes.put(VALUE_REF, refValue);
    }
    return attributes;
  }

  @Override
  public String toString() {
    return name;
  }
}
