// Stand-in for outside code (the DataMapper's Java bean schema): com.welvatec.tordarel.component.tree.bean.schema.model.SchemaMap, with the members its callers use.
package com.welvatec.tordarel.component.tree.bean.schema.model;

/** A map type (its class name) of values of a type. */
public class SchemaMap extends SchemaObject {

  private final SchemaObject value;

  public SchemaMap(String type, SchemaObject value) {
    super(type);
    this.value = value;
  }

  public SchemaObject getValue() {
    return value;
  }
}
