/*
 * Pairs each category constant with a fixed identifier string, stored by the private constructor
 * and returned unchanged by getCategoryString.
 */
package org.mule.tooling.model;

public enum Category {

  /**
   * Two constants, EXCEPTIONS and MISCELLANEOUS, use identifiers under a different prefix than the
   * other five.
   */
  FILTERS("org.mule.tooling.category.filters"), CORE("org.mule.tooling.category.core"), CLOUD_CONNECTORS(
      "org.mule.tooling.category.cloudconnectors"), TRANSFORMERS("org.mule.tooling.category.transformers"), FLOW_CONTROL(
      "org.mule.tooling.category.flowControl"), EXCEPTIONS("org.mule.tooling.ui.modules.core.exceptions"), MISCELLANEOUS(
      "org.mule.tooling.ui.modules.core.miscellaneous");

  private String catString;

  private Category(String catString) {
    this.catString = catString;
  }

  public String getCategoryString() {
    return this.catString;
  }
}
