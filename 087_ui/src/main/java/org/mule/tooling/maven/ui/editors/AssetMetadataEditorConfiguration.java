package org.mule.tooling.maven.ui.editors;

import java.util.List;

import org.mule.tooling.ui.widgets.dynamic.table.DynamicContentConfiguration;

/**
 * Holds the current value for an Asset Metadata option.
 */
public class AssetMetadataEditorConfiguration implements DynamicContentConfiguration {

  private String            id;
  private List<String>      value;
  /**
   * Decides how the serializer writes the value: a JSON array when true, a single string when
   * false.
   */
  private boolean           isList;

  /**
   * This constructor is meant for when Asset Metadata values represent a list of values.
   */
  public AssetMetadataEditorConfiguration(String id, List<String> value) {
    this.id = id;
    this.value = value;
    this.isList = true;
  }

  /**
   * This constructor is meant for when Asset Metadata values represent a single String value.
   */
  public AssetMetadataEditorConfiguration(String id, String value) {
    this.id = id;
    // List.of rejects null, so a null value throws here. The stored list cannot be modified.
    this.value = List.of(value);
    this.isList = false;
  }

  /**
   * This constructor is meant for when Asset Metadata values represent a single Integer value.
   */
  public AssetMetadataEditorConfiguration(String id, Integer value) {
    this.id = id;
    // Stored as decimal text, so 42 becomes "42". A null value throws.
    this.value = List.of(value.toString());
    this.isList = false;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  /**
   * Returns all values, even if one is being returned.
   */
  public List<String> getValues() {
    return value;
  }

  public String getFirstValue() {
    // Returns "" only when the list is null; an empty list throws IndexOutOfBoundsException.
    return value != null ? value.get(0) : "";
  }

  public void setValue(List<String> value) {
    this.value = value;
  }

  public boolean isList() {
    return isList;
  }
}
