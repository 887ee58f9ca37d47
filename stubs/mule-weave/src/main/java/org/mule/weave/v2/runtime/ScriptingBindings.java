// Stand-in for outside code: org.mule.weave.v2.runtime.ScriptingBindings, with the members its callers use.
package org.mule.weave.v2.runtime;

import java.util.LinkedHashMap;
import java.util.Map;

/** The inputs of a script run: each name's content, its mime type and its reader properties. */
public class ScriptingBindings {

  final Map<String, Object[]> bindings = new LinkedHashMap<>();

  public ScriptingBindings addBinding(String name, Object content, String mimeType, Map<String, Object> properties) {
    bindings.put(name, new Object[] {content, mimeType, properties});
    return this;
  }
}
