// Stand-in for outside code (the DataMapper's Java bean schema): com.welvatec.tordarel.component.tree.bean.schema.model.SchemaObject, with the members its callers use.
package com.welvatec.tordarel.component.tree.bean.schema.model;

/** A Java type of a bean mapping's side, by its class name. */
public class SchemaObject {

  private final String type;

  public SchemaObject(String type) {
    this.type = type;
  }

  public String getType() {
    return type;
  }
}
