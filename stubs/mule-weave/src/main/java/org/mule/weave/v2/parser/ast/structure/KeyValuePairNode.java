// Stand-in for outside code: org.mule.weave.v2.parser.ast.structure.KeyValuePairNode, with the members its callers use.
package org.mule.weave.v2.parser.ast.structure;

import org.mule.weave.v2.parser.ast.AstNode;

/** One {@code key: value} of an object. */
public class KeyValuePairNode extends AstNode {

  private final AstNode key;
  private final AstNode value;

  public KeyValuePairNode(String code, AstNode key, AstNode value) {
    super(code, key, value);
    this.key = key;
    this.value = value;
  }

  public AstNode key() {
    return key;
  }

  public AstNode value() {
    return value;
  }
}
