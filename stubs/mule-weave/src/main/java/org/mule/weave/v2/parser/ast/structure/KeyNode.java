// Stand-in for outside code: org.mule.weave.v2.parser.ast.structure.KeyNode, with the members its callers use.
package org.mule.weave.v2.parser.ast.structure;

import org.mule.weave.v2.parser.ast.LeafNode;

/** The key of a pair, written as a name or a string. */
public class KeyNode extends LeafNode {

  private final StringNode keyName;

  public KeyNode(StringNode keyName) {
    this.keyName = keyName;
  }

  public StringNode keyName() {
    return keyName;
  }
}
