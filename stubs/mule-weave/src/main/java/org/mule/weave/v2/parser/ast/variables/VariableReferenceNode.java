// Stand-in for outside code: org.mule.weave.v2.parser.ast.variables.VariableReferenceNode, with the members its callers use.
package org.mule.weave.v2.parser.ast.variables;

import org.mule.weave.v2.parser.ast.LeafNode;

/** A reference to a binding by its name. */
public class VariableReferenceNode extends LeafNode {

  private final NameIdentifier variable;

  public VariableReferenceNode(NameIdentifier variable) {
    this.variable = variable;
  }

  public NameIdentifier variable() {
    return variable;
  }
}
