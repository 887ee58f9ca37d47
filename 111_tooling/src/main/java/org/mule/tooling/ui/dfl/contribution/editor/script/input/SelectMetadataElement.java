/*
 * Tree-table row for one script input, pairing an InputType with the metadata known for it. Once
 * the user defines metadata, a MetadataResult is stored here, and getMetadata, module and key are
 * read from that result instead. With no result, module and key are empty strings. The DataType
 * holds a format chosen separately for inputs whose metadata is unknown.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.input;

import javax.xml.namespace.QName;

import org.mule.metadata.api.model.MetadataType;
import org.mule.runtime.api.metadata.DataType;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.InputType;
import org.mule.tooling.ui.modules.core.metadata.MetadataTypeHelper;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataResult;
import org.mule.tooling.ui.widgets.treetable.TreeTableElement;

/**
 * Holds the Metadata information related to a {@link InputType}
 */
public class SelectMetadataElement extends TreeTableElement {

  private MetadataType metadata;
  private InputType type;
  private DataType dataType;
  private MetadataResult result;

  public SelectMetadataElement(String name, MetadataType model, InputType type) {
    super(new QName(name));
    this.metadata = model;
    this.type = type;
  }

  /**
   * Payload and attributes are identified by their category alone. Other inputs get their
   * category, a dash and the element name, so a variable named x ends in "-x". A null type gives
   * an empty id.
   */
  public String getId() {
    if (type == null)
      return "";
    if (InputType.PAYLOAD.equals(type)) {
      return InputType.PAYLOAD.getCategory();
    } else if (InputType.ATTRIBUTES.equals(type)) {
      return InputType.ATTRIBUTES.getCategory();
    }
    return type.getCategory() + "-" + getName();
  }

  public InputType getType() {
    return type;
  }

  public MetadataType getMetadata() {
    return result != null ? result.getMetadataType() : metadata;
  }

  public boolean isUnknown() {
    return MetadataFactory.isUndefined(getMetadata());
  }

  public String getMetadataId() {
    return MetadataTypeHelper.getLabel(getMetadata());
  }

  public DataType getDataType() {
    return dataType;
  }

  public String getModule() {
    return result != null ? result.getModule() : "";
  }

  public String getMetadataKey() {
    return result != null ? result.getKey() : "";
  }

  public void setDataType(DataType dataType) {
    this.dataType = dataType;
  }

  public void setMetadata(MetadataType metadata) {
    this.metadata = metadata;
  }

  public String getLabel() {
    // A custom-type result shows its key and metadata label; for example, key k with label L gives
    // "k: L". Any other result shows "module / key".
    boolean custom = "#Custom Type#".equals(getModule());
    if (custom)
      return getMetadataKey() + ": " + getMetadataId();
    return getModule() + " / " + getMetadataKey();
  }

  public void setMetadataResult(MetadataResult result) {
    this.result = result;
  }

  public MetadataResult getMetadataResult() {
    return result;
  }
}
