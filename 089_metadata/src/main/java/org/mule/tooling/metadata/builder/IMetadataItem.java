package org.mule.tooling.metadata.builder;

import java.util.List;
import java.util.Map;

import org.mule.common.metadata.MetaDataModel;

/**
 * One entry of an object being built from its metadata: a field (or the object itself), with the
 * value or the reference the user gave it.
 */
public interface IMetadataItem {

  String getName();

  MetaDataModel getModel();

  /** Null for the object itself. */
  IMetadataItem getParent();

  /** The entries of a map or of a list's element; none for a simple value. */
  IMetadataItem[] getChildren();

  /** The entries built so far (those the user could see). */
  List<IMetadataItem> getCachedChildren();

  /** The literal value; empty when none is given. */
  Object getValue();

  /** The name of a referenced object; empty when none is given. */
  Object getRefValue();

  void setValue(String value);

  void setRefValue(String refValue);

  /** The attributes of the element that holds the entry: key, value, value-ref (blank ones left out). */
  Map<String, String> asMap();
}
