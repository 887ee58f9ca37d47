// Stand-in for outside code: org.mule.weave.v2.runtime.SchemaValue, with the members its callers use.
package org.mule.weave.v2.runtime;

/** A schema property of a value (its class, encoding ...). */
public class SchemaValue {

  private final String name;
  private final String value;

  public SchemaValue(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String name() {
    return name;
  }

  public String value() {
    return value;
  }
}
