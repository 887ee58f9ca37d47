// Stand-in for outside code (the DataMapper's Java bean schema): com.welvatec.tordarel.component.tree.bean.schema.model.SchemaCollection, with the members its callers use.
package com.welvatec.tordarel.component.tree.bean.schema.model;

/** A collection type (its class name) of items of a type. */
public class SchemaCollection extends SchemaObject {

  private final SchemaObject item;

  public SchemaCollection(String type, SchemaObject item) {
    super(type);
    this.item = item;
  }

  public SchemaObject getItem() {
    return item;
  }
}
