// Stand-in for outside code (the DataMapper's graph model): com.tordarel.gui.model.FieldMetadata, with the members its callers use.
package com.tordarel.gui.model;

import java.util.List;
import java.util.Properties;

/**
 * A field of a mapping's metadata: its name, its type, whether it repeats, its own fields, the record that holds it,
 * and its properties (such as the XPath of a rule field).
 */
public class FieldMetadata {

  private final String name;
  private final String type;
  private final boolean repeated;
  private final List<FieldMetadata> fields;
  private final Properties fieldProperties = new Properties();
  private GraphMetadata parentMetadata;

  public FieldMetadata(String name, String type, boolean repeated, List<FieldMetadata> fields) {
    this.name = name;
    this.type = type;
    this.repeated = repeated;
    this.fields = fields;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public boolean isRepeated() {
    return repeated;
  }

  public List<FieldMetadata> getFields() {
    return fields;
  }

  public Properties getFieldProperties() {
    return fieldProperties;
  }

  public GraphMetadata getParentMetadata() {
    return parentMetadata;
  }

  public void setParentMetadata(GraphMetadata parentMetadata) {
    this.parentMetadata = parentMetadata;
  }
}
