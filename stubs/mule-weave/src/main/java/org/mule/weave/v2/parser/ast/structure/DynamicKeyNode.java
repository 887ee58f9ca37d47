// Stand-in for outside code: org.mule.weave.v2.parser.ast.structure.DynamicKeyNode, with the members its callers use.
package org.mule.weave.v2.parser.ast.structure;

import org.mule.weave.v2.parser.ast.AstNode;

/** A key computed by an expression: {@code (expression): value}. */
public class DynamicKeyNode extends AstNode {

  private final AstNode keyName;

  public DynamicKeyNode(String code, AstNode keyName) {
    super(code, keyName);
    this.keyName = keyName;
  }

  public AstNode keyName() {
    return keyName;
  }
}
