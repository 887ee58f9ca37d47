// Stand-in for outside code: org.mule.weave.v2.parser.phase.ParsingContext, with the members its callers use.
package org.mule.weave.v2.parser.phase;

import java.util.LinkedHashMap;
import java.util.Map;

import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

import scala.Option;

/** What a parse runs with: the name of the script and the inputs a script may use without declaring them. */
public class ParsingContext {

  private final NameIdentifier nameIdentifier;
  private final Map<String, Option<?>> implicitInputs = new LinkedHashMap<>();

  public ParsingContext(NameIdentifier nameIdentifier) {
    this.nameIdentifier = nameIdentifier;
  }

  public NameIdentifier nameIdentifier() {
    return nameIdentifier;
  }

  /** The second value is the input's type, when known. */
  public void addImplicitInput(String name, Option<?> type) {
    implicitInputs.put(name, type);
  }
}
