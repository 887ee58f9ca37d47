// Stand-in for outside code: org.mule.weave.v2.parser.ast.structure.DynamicKeyNode, with the members its callers use.
package org.mule.weave.v2.parser.ast.structure;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.LeafNode;

/** The key of a pair computed from an expression, written {@code (expression)}. */
public class DynamicKeyNode extends LeafNode {

  private final AstNode keyName;

  public DynamicKeyNode(AstNode keyName) {
    this.keyName = keyName;
  }

  public AstNode keyName() {
    return keyName;
  }
}
