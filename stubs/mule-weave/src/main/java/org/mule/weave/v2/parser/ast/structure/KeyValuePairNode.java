// Stand-in for outside code: org.mule.weave.v2.parser.ast.structure.KeyValuePairNode, with the members its callers use.
package org.mule.weave.v2.parser.ast.structure;

import org.mule.weave.v2.parser.ast.AstNode;

import scala.collection.JavaConverters;
import scala.collection.Seq;

/** A {@code key: value} pair of an object. */
public class KeyValuePairNode implements AstNode {

  private final AstNode key;
  private final AstNode value;

  public KeyValuePairNode(AstNode key, AstNode value) {
    this.key = key;
    this.value = value;
  }

  public AstNode key() {
    return key;
  }

  public AstNode value() {
    return value;
  }

  @Override
  public Seq<AstNode> children() {
    return JavaConverters.asScalaBufferConverter(java.util.List.of(key, value)).asScala().toList();
  }
}
