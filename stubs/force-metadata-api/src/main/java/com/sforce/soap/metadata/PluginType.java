// Stand-in for outside code: the Salesforce Metadata API binding of the enumeration PluginType (no value is used here).
package com.sforce.soap.metadata;

import java.util.HashMap;
import java.util.Map;

public enum PluginType {
  ;

  public static Map<String, String> valuesToEnums = new HashMap<String, String>();
}
