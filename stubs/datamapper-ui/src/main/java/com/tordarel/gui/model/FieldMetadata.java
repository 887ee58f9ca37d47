// Stand-in for outside code (the DataMapper's graph model): com.tordarel.gui.model.FieldMetadata, with the members its callers use.
package com.tordarel.gui.model;

import java.util.List;

/** A field of a mapping's metadata: its name, its type, whether it repeats, and its own fields. */
public class FieldMetadata {

  private final String name;
  private final String type;
  private final boolean repeated;
  private final List<FieldMetadata> fields;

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
}
