// Stand-in for outside code: which loader makes a plug-in's extension model, and with what attributes.
package org.mule.runtime.deployment.model.api.plugin;

import java.util.HashMap;
import java.util.Map;

public class LoaderDescriber {

  private final String id;
  private final Map<String, Object> attributes = new HashMap<>();

  public LoaderDescriber(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public void addAttributes(Map<String, Object> attributes) {
    this.attributes.putAll(attributes);
  }

  public Map<String, Object> getAttributes() {
    return attributes;
  }
}
