// Stand-in for outside code: org.mule.weave.v2.parser.ast: the base of the nodes without children.
package org.mule.weave.v2.parser.ast;

import scala.collection.Seq;
import scala.collection.JavaConverters;

/** A node without children: a name or a literal. */
public abstract class LeafNode implements AstNode {

  @Override
  public Seq<AstNode> children() {
    return JavaConverters.asScalaBufferConverter(java.util.List.<AstNode>of()).asScala().toList();
  }
}
