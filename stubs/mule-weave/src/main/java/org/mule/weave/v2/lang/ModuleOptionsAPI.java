// Stand-in for outside code: org.mule.weave.v2.lang.ModuleOptionsAPI, with the members its callers use.
package org.mule.weave.v2.lang;

import java.util.LinkedHashMap;
import java.util.Map;

import org.mule.weave.v2.module.option.ModuleOption;

public class ModuleOptionsAPI {

  /** An option as a map: name, type, defaultValue, description and possibleValues. */
  public static Map<String, Object> optionToMap(ModuleOption option) {
    Map<String, Object> map = new LinkedHashMap<>();
    map.put("name", option.name());
    map.put("type", option.dataType());
    map.put("defaultValue", option.defaultValue());
    map.put("description", option.description());
    map.put("possibleValues", option.possibleValues());
    return map;
  }
}
