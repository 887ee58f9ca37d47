// Stand-in for outside code: org.mule.weave.v2.parser.ast.structure.StringNode, with the members its callers use.
package org.mule.weave.v2.parser.ast.structure;

import org.mule.weave.v2.parser.ast.LeafNode;

/** A string, with the quote it was written with (none for a key written bare). */
public class StringNode extends LeafNode {

  private final String value;
  private final char quote;

  public StringNode(String value, char quote) {
    this.value = value;
    this.quote = quote;
  }

  public String value() {
    return value;
  }

  /** 0 when the string was written without quotes. */
  public char quote() {
    return quote;
  }
}
