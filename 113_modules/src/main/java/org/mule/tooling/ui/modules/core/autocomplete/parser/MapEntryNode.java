/*
 * Models a map key/value pair as a binary operator node: the left child is the key and the right
 * child is the value, visitors dispatch to visitMapEntry, and toString prints both.
 */
package org.mule.tooling.ui.modules.core.autocomplete.parser;

public class MapEntryNode extends BinaryNode implements IOperatorNode {

  public MapEntryNode() {
    super();
  }

  /**
   * Only the key is set here, so toString prints the value as null until a right child is
   * assigned.
   */
  public MapEntryNode(IASTNode left) {
    this.setLeft(left);
  }

  public void accept(ASTNodeVisitor visitor) {
    visitor.visitMapEntry(this);
  }

  public String toString() {
    StringBuffer stringBuffer = new StringBuffer();

    stringBuffer.append("MapEntry( ");
    stringBuffer.append("key={").append(String.valueOf(getLeft())).append("}, ");
    stringBuffer.append("value={").append(String.valueOf(getRight()));
    stringBuffer.append("} )");

    return stringBuffer.toString();
  }

  @Override
  public int getPrecedence() {
    return 2;
  }
}
