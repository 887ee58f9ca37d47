// Stand-in for outside code: org.mule.weave.v2.parser.ast.AstNode, with the members its callers use.
package org.mule.weave.v2.parser.ast;

import java.util.Arrays;

import scala.collection.JavaConverters;
import scala.collection.Seq;

/** A node of a parsed script: its children and the source text it was read from. */
public class AstNode {

  private final String code;
  private final AstNode[] children;

  public AstNode(String code, AstNode... children) {
    this.code = code;
    this.children = children;
  }

  public Seq<AstNode> children() {
    return JavaConverters.asScalaBuffer(Arrays.asList(children)).toList();
  }

  /** The script text of this node. */
  public String code() {
    return code;
  }
}
