// Stand-in for outside code: org.mule.weave.v2.editor.ImplicitInput, with the members its callers use.
package org.mule.weave.v2.editor;

import java.util.LinkedHashMap;
import java.util.Map;

import org.mule.weave.v2.ts.WeaveType;

/** The names a script may use without declaring them (payload, vars, attributes ...), with their types. */
public class ImplicitInput {

  private final Map<String, WeaveType> inputs = new LinkedHashMap<>();

  public static ImplicitInput apply() {
    return new ImplicitInput();
  }

  public ImplicitInput addInput(String name, WeaveType type) {
    inputs.put(name, type);
    return this;
  }

  public Map<String, WeaveType> inputs() {
    return inputs;
  }
}
