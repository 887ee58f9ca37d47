// Stand-in for outside code (the DataMapper's graph model): com.tordarel.gui.model.GraphMetadata, with the members its callers use.
package com.tordarel.gui.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** The metadata of a record of a mapping: its name, its fields, and its properties (its path, its structure). */
public class GraphMetadata {

  private final String name;
  private final List<FieldMetadata> fields = new ArrayList<>();
  private final Properties recordProperties = new Properties();

  public GraphMetadata(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public List<FieldMetadata> getFields() {
    return fields;
  }

  public Properties getRecordProperties() {
    return recordProperties;
  }
}
