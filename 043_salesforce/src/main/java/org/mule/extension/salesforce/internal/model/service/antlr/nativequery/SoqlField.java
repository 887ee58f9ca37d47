/*
 * Holds one parsed SOQL select-list entry as a mutable bean; a relationship entry nests further
 * SoqlField instances in subFields, so a select list forms a tree. Ordering looks at names only,
 * while equality and hashing also compare the nested fields.
 */
package org.mule.extension.salesforce.internal.model.service.antlr.nativequery;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * One field of a SOQL select list; a relationship field holds the fields selected from the related object. Fields
 * compare by name, case-insensitively, as SOQL names do.
 */
public class SoqlField implements Comparable<SoqlField> {

  private String name;
  /**
   * Starts as an empty list, and setSubFields swaps null for a new empty list, so callers can add
   * to it without a null check.
   */
  private List<SoqlField> subFields = new ArrayList<>();

  public SoqlField() {}

  public SoqlField(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List<SoqlField> getSubFields() {
    return subFields;
  }

  public void setSubFields(List<SoqlField> subFields) {
    this.subFields = subFields == null ? new ArrayList<>() : subFields;
  }

  @Override
  public int compareTo(SoqlField other) {
    // String.valueOf turns a null name into the text "null", so an unnamed field sorts as that
    // text instead of throwing; "account" and "Account" compare as 0.
    return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(name), String.valueOf(other.name));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    SoqlField that = (SoqlField) o;
    return Objects.equals(name, that.name) && Objects.equals(subFields, that.subFields);
  }

  @Override
  public int hashCode() {
    return Objects.hash(name, subFields);
  }

  @Override
  public String toString() {
    return "SoqlField{name=" + name + ", subFields=" + subFields + '}';
  }
}
