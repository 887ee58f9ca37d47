/*
 * Enumerates the palette categories, each tied to a fixed identifier string, and maps such a
 * string back to its constant. The reverse lookup is a linear scan over all constants with exact,
 * case-sensitive matching.
 */
package org.mule.tooling.core;

public enum Category implements ICategory {

  /**
   * Identifiers differ per constant, so a string maps back to at most one value. They use three
   * prefixes: category, globalCategory and ui.modules.core, and asCategory needs the full string.
   */
  CORE("org.mule.tooling.category.core"), FILTERS("org.mule.tooling.category.filters"), ENDPOINTS(
      "org.mule.tooling.category.endpoints"), CLOUD_CONNECTORS("org.mule.tooling.category.cloudconnectors"), TRANSFORMERS(
          "org.mule.tooling.category.transformers"), FLOW_CONTROL("org.mule.tooling.category.flowControl"), EXCEPTIONS(
              "org.mule.tooling.ui.modules.core.exceptions"), MISCELLANEOUS("org.mule.tooling.ui.modules.core.miscellaneous"), SUGGESTIONS(
                  "org.mule.tooling.ui.modules.core.suggestions"), SECURITY("org.mule.tooling.category.security"), SCOPES(
                      "org.mule.tooling.category.scopes"), GLOBAL_SECURITY("org.mule.tooling.globalCategory.security"), GLOBAL_CLOUD_CONNECTORS(
                          "org.mule.tooling.globalCategory.cloudconnectors"), DATA_SOURCES("org.mule.tooling.globalCategory.dataSources"), GLOBAL_CONNECTORS(
                              "org.mule.tooling.globalCategory.connectors"), GLOBAL_FILTERS(
                                  "org.mule.tooling.globalCategory.filters"), GLOBAL_TRANSFORMERS(
                                      "org.mule.tooling.globalCategory.transformers"), BEANS(
                                          "org.mule.tooling.globalCategory.bean"), PROCESSING_STRATEGIES(
                                              "org.mule.tooling.globalCategory.processingStrategies"), CACHING_STRATEGIES(
                                                  "org.mule.tooling.globalCategory.cachingStrategies"), COMPONENT_CONFIGURATIONS(
                                                      "org.mule.tooling.globalCategory.componentConfigurations"), GLOBAL_CONFIG(
                                                          "org.mule.tooling.globalCategory.config"), JMS_CONNECTORS(
                                                              "org.mule.tooling.globalCategory.jms"), GLOBAL_ENDPOINTS(
                                                                  "org.mule.tooling.globalCategory.globalEndpoints"), BATCH_TRANSFORMERS(
                                                                      "org.mule.tooling.category.batch");

  /**
   * Set once by the constructor and never reassigned.
   */
  private String catString;

  private Category(String catString) {
    this.catString = catString;
  }

  @Override
  public String getCategoryString() {
    return catString;
  }

  /**
   * Returns the first constant whose identifier equals value exactly, or null when none matches,
   * including a null value, since equals(null) is false. Example:
   * asCategory("org.mule.tooling.category.scopes") gives SCOPES, while the same text in upper case
   * gives null.
   */
  public static ICategory asCategory(String value) {
    for (ICategory catValue : values()) {
      if (catValue.getCategoryString().equals(value)) {
        return catValue;
      }
    }
    return null;
  }
}
