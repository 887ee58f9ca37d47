/*
 * Maps asset classifier strings to display labels, matched case-insensitively; "raml" and "oas"
 * both show as "REST API", and any unknown or null classifier falls back to "Other".
 */
package org.mule.tooling.ui.properties;

public enum ClassifierType {
  RAML("raml", "REST API"), OAS("oas", "REST API"), EVENTED("evented-api", "AsyncAPI"), OTHER("other", "Other");

  private final String value;
  private final String mapping;

  ClassifierType(String value, String mapping) {
    this.value = value;
    this.mapping = mapping;
  }

  public String getValue() {
    return value;
  }

  public String getMapping() {
    return mapping;
  }

  public static String mapClassifier(String classifier) {
    for (ClassifierType type : values()) {
      if (type.value.equalsIgnoreCase(classifier)) {
        return type.mapping;
      }
    }
    return OTHER.mapping;
  }

}
