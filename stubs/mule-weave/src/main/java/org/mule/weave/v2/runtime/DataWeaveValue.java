// Stand-in for outside code: org.mule.weave.v2.runtime.DataWeaveValue, with the members its callers use.
package org.mule.weave.v2.runtime;

import org.mule.weave.v2.parser.ast.QName;

import scala.Option;

/** A value a script produced, to be browsed: its kind, its attributes and its schema. */
public abstract class DataWeaveValue {

  private final DataWeaveNameValue[] attributes;

  protected DataWeaveValue(DataWeaveNameValue[] attributes) {
    this.attributes = attributes;
  }

  public abstract int typeOf();

  public abstract String typeName();

  public DataWeaveNameValue[] attributes() {
    return attributes;
  }

  public SchemaValue[] schemaProperties() {
    return new SchemaValue[0];
  }

  public Option<DataWeaveValue> selectAttribute(String name) {
    return find(attributes, name, Option.empty());
  }

  public Option<DataWeaveValue> selectAttribute(String name, Option<String> namespace) {
    return find(attributes, name, namespace);
  }

  static Option<DataWeaveValue> find(DataWeaveNameValue[] entries, String name, Option<String> namespace) {
    for (DataWeaveNameValue entry : entries) {
      QName key = entry.name();
      if (key.name().equals(name) && (namespace.isEmpty() || namespace.equals(key.ns()))) {
        return Option.apply(entry.value());
      }
    }
    return Option.empty();
  }
}
