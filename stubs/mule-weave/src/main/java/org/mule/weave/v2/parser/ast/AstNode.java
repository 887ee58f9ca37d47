// Stand-in for outside code: org.mule.weave.v2.parser.ast.AstNode, with the members its callers use.
package org.mule.weave.v2.parser.ast;

import scala.collection.Seq;

/** A node of a parsed script. */
public interface AstNode {

  Seq<AstNode> children();
}
