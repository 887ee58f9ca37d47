// Stand-in for outside code: the connectors' logger (org.mule.extension.helpers.logger).
package org.mule.extension.helpers.logger;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {

  private final Map<String, Object> map = new LinkedHashMap<>();

  public MapBuilder withEntry(String key, Object value) {
    map.put(key, value);
    return this;
  }

  public Map<String, Object> build() {
    return map;
  }
}
