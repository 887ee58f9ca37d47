// Stand-in for outside code: org.mule.weave.v2.parser.phase.ParsingResult, with the members its callers use.
package org.mule.weave.v2.parser.phase;

/** A parsed script: its source and its tree. */
public class ParsingResult<T> {

  private final String input;
  private final T astNode;

  public ParsingResult(String input, T astNode) {
    this.input = input;
    this.astNode = astNode;
  }

  public String input() {
    return input;
  }

  public T astNode() {
    return astNode;
  }
}
