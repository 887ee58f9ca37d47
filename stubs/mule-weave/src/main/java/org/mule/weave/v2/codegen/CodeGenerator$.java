// Stand-in for outside code: org.mule.weave.v2.codegen.CodeGenerator (the Scala object), with the members its callers use.
package org.mule.weave.v2.codegen;

import org.mule.weave.v2.parser.ast.structure.DocumentNode;

import org.mule.weave.v2.parser.ast.AstNode;

/** Writes a node back as script text: the stand-in's nodes keep the text they were parsed from. */
public final class CodeGenerator$ {

  public static final CodeGenerator$ MODULE$ = new CodeGenerator$();

  private CodeGenerator$() {
  }

  public String generate(AstNode node) {
    if (node instanceof DocumentNode && ((DocumentNode) node).header() != null) {
      return ((DocumentNode) node).header().trim() + "\n---\n" + node.code();
    }
    return node.code();
  }
}
