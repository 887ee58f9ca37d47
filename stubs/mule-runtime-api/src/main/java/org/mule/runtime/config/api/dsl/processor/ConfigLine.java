// Stand-in for outside code: org.mule.runtime.config.api.dsl.processor.ConfigLine, with the members its callers use.
package org.mule.runtime.config.api.dsl.processor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** An element of a configuration file: its namespace prefix and name, its attributes and its child elements. */
public class ConfigLine {

  private final String namespace;
  private final String identifier;
  private final Map<String, String> configAttributes = new LinkedHashMap<>();
  private final List<ConfigLine> childrenConfigLines = new ArrayList<>();

  public ConfigLine(String namespace, String identifier) {
    this.namespace = namespace;
    this.identifier = identifier;
  }

  public String getNamespace() {
    return namespace;
  }

  public String getIdentifier() {
    return identifier;
  }

  public Map<String, String> getConfigAttributes() {
    return configAttributes;
  }

  public List<ConfigLine> getChildren() {
    return childrenConfigLines;
  }
}
