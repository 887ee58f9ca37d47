// Stand-in for outside code: org.mule.weave.v2.parser.phase.ParsingResult, with the members its callers use.
package org.mule.weave.v2.parser.phase;

/** The tree a parse produced. */
public class ParsingResult<T> {

  private final T astNode;

  public ParsingResult(T astNode) {
    this.astNode = astNode;
  }

  public T astNode() {
    return astNode;
  }
}
