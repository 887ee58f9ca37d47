// Stand-in for outside code: org.mule.weave.v2.parser.ast.variables.NameIdentifier, with the members its callers use.
package org.mule.weave.v2.parser.ast.variables;

import org.mule.weave.v2.parser.ast.LeafNode;

/** A name: of a binding a script refers to, or of the resource a script comes from. */
public class NameIdentifier extends LeafNode {

  private final String name;

  public NameIdentifier(String name) {
    this.name = name;
  }

  public static NameIdentifier anonymous() {
    return new NameIdentifier("anonymous");
  }

  public String name() {
    return name;
  }

  @Override
  public String toString() {
    return name;
  }
}
