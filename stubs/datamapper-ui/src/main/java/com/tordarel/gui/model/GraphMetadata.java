// Stand-in for outside code (the DataMapper's graph model): com.tordarel.gui.model.GraphMetadata, with the members its callers use.
package com.tordarel.gui.model;

import java.util.ArrayList;
import java.util.List;

/** The metadata of one side of a mapping: its name and its fields. */
public class GraphMetadata {

  private final String name;
  private final List<FieldMetadata> fields = new ArrayList<>();

  public GraphMetadata(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public List<FieldMetadata> getFields() {
    return fields;
  }
}
