// Stand-in for outside code: org.mule.weave.v2.parser.ast.structure.DocumentNode, with the members its callers use.
package org.mule.weave.v2.parser.ast.structure;

import org.mule.weave.v2.parser.ast.AstNode;

import scala.collection.JavaConverters;
import scala.collection.Seq;

/** A parsed script: its body, the expression after the header. */
public class DocumentNode implements AstNode {

  private final AstNode root;

  public DocumentNode(AstNode root) {
    this.root = root;
  }

  public AstNode root() {
    return root;
  }

  @Override
  public Seq<AstNode> children() {
    return JavaConverters.asScalaBufferConverter(java.util.List.of(root)).asScala().toList();
  }
}
