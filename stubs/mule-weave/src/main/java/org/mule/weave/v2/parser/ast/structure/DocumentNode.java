// Stand-in for outside code: org.mule.weave.v2.parser.ast.structure.DocumentNode, with the members its callers use.
package org.mule.weave.v2.parser.ast.structure;

import org.mule.weave.v2.parser.ast.AstNode;

/** A parsed script; its root is the body expression. */
public class DocumentNode extends AstNode {

  private final AstNode root;
  private final String header;

  public DocumentNode(AstNode root) {
    this(null, root);
  }

  /** A script with its header (the directives before {@code ---}), null when it has none. */
  public DocumentNode(String header, AstNode root) {
    super(root.code(), root);
    this.root = root;
    this.header = header;
  }

  public String header() {
    return header;
  }

  public AstNode root() {
    return root;
  }
}
