// Stand-in for outside code: org.mule.weave.v2.parser.ast.structure.KeyNode, with the members its callers use.
package org.mule.weave.v2.parser.ast.structure;

import org.mule.weave.v2.parser.ast.AstNode;

/** A literal key: a name or a quoted string. */
public class KeyNode extends AstNode {

  private final AstNode keyName;

  public KeyNode(AstNode keyName) {
    super(keyName.code(), keyName);
    this.keyName = keyName;
  }

  public AstNode keyName() {
    return keyName;
  }
}
