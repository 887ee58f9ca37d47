/*
 * Mutable holder for one parsed RETURNING object and the field names listed for it, compared and
 * hashed by both.
 */
package org.mule.extension.salesforce.internal.model.service.antlr.soslquery;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One object of a SOSL RETURNING clause with the fields returned for it.
 */
public class SoslEntity {

  private String name;
  /**
   * Begins as an empty mutable list; setFields stores the list it is given, so changes made later
   * through that list show up here.
   */
  private List<String> fields = new ArrayList<>();

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<String> getFields() {
    return fields;
  }

  public void setFields(List<String> fields) {
    this.fields = fields;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SoslEntity that = (SoslEntity) o;
    // List equality depends on order, so the same fields in another order make unequal entities.
    return Objects.equals(name, that.name) && Objects.equals(fields, that.fields);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, fields);
  }

  @Override
  public String toString() {
    return "SoslEntity{name=" + name + ", fields=" + fields + '}';
  }
}
