package com.garletia.agent.domain.properties;

/**
 * A property found on the runtime's host: a system property, an environment variable or a JVM argument.
 */
public class AutoDiscoveredProperty {

  /**
   * Where a discovered property comes from.
   */
  public enum Category {
    SYSTEM_PROPERTIES("systemProperties"), ENVIRONMENT_PROPERTIES("environmentProperties"), JVM_PROPERTIES("jvmArguments");

    private final String category;

    Category(String category) {
      this.category = category;
    }

    public String getCategory() {
      return category;
    }
  }

  private String name;
  private String value;
  private String category;

  public AutoDiscoveredProperty(String name, String value, String category) {
    this.name = name;
    this.value = value;
    this.category = category;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  public String getCategory() {
    return category;
  }
}
