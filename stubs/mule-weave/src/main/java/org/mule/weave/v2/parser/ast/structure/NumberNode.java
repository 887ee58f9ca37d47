// Stand-in for outside code: org.mule.weave.v2.parser.ast.structure.NumberNode, with the members its callers use.
package org.mule.weave.v2.parser.ast.structure;

import org.mule.weave.v2.parser.ast.LeafNode;

/** A number, as it was written. */
public class NumberNode extends LeafNode {

  private final String literalValue;

  public NumberNode(String literalValue) {
    this.literalValue = literalValue;
  }

  public String literalValue() {
    return literalValue;
  }
}
