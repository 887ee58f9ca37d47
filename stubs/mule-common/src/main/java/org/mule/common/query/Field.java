// Stand-in for outside code: the older runtime's common DataSense Query (DSQL) API.
package org.mule.common.query;

import java.util.Objects;

/** A field named in a query (SELECT, WHERE or ORDER BY). */
public class Field {

  private final String name;

  public Field(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof Field && Objects.equals(name, ((Field) other).name);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(name);
  }

  @Override
  public String toString() {
    return name;
  }
}
