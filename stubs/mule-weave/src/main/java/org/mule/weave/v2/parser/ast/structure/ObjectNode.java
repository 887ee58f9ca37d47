// Stand-in for outside code: org.mule.weave.v2.parser.ast.structure.ObjectNode, with the members its callers use.
package org.mule.weave.v2.parser.ast.structure;

import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;

import scala.collection.JavaConverters;
import scala.collection.Seq;

/** An object: its children are its key/value pairs, in order. */
public class ObjectNode implements AstNode {

  private final List<AstNode> pairs;

  public ObjectNode(List<AstNode> pairs) {
    this.pairs = pairs;
  }

  @Override
  public Seq<AstNode> children() {
    return JavaConverters.asScalaBufferConverter(pairs).asScala().toList();
  }
}
