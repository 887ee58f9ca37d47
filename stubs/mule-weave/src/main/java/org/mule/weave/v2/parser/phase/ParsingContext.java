// Stand-in for outside code: org.mule.weave.v2.parser.phase.ParsingContext, with the members its callers use.
package org.mule.weave.v2.parser.phase;

import java.util.LinkedHashSet;
import java.util.Set;

import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

import scala.Option;

/** What a parse knows about its script: its name and the inputs that are bound without a directive. */
public class ParsingContext {

  private final NameIdentifier nameIdentifier;
  private final Set<String> implicitInputs = new LinkedHashSet<>();

  public ParsingContext(NameIdentifier nameIdentifier) {
    this.nameIdentifier = nameIdentifier;
  }

  public void addImplicitInput(String name, Option<?> type) {
    implicitInputs.add(name);
  }

  public NameIdentifier nameIdentifier() {
    return nameIdentifier;
  }
}
