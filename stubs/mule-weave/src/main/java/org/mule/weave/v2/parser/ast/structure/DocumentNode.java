// Stand-in for outside code: org.mule.weave.v2.parser.ast.structure.DocumentNode, with the members its callers use.
package org.mule.weave.v2.parser.ast.structure;

import org.mule.weave.v2.parser.ast.AstNode;

/** A parsed script; its root is the body expression. */
public class DocumentNode extends AstNode {

  private final AstNode root;

  public DocumentNode(AstNode root) {
    super(root.code(), root);
    this.root = root;
  }

  public AstNode root() {
    return root;
  }
}
