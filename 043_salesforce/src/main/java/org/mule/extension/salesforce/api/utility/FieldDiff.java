/*
 * Pairs a field name with a DifferenceType value that describes how that field compared.
 */
package org.mule.extension.salesforce.api.utility;

import java.io.Serializable;

/**
 * How one field of a matched record differs.
 */
public class FieldDiff implements Serializable {

  private static final long serialVersionUID = 1L;

  private String name;
  /**
   * Null until set, which is a different state from the NULL constant of DifferenceType.
   */
  private DifferenceType difference;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public DifferenceType getDifference() {
    return difference;
  }

  public void setDifference(DifferenceType difference) {
    this.difference = difference;
  }
}
