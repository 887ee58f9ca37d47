// Stand-in for outside code: org.mule.weave.v2.parser.ast.AstNodeHelper, with the members its callers use.
package org.mule.weave.v2.parser.ast;

import org.mule.weave.v2.parser.ast.structure.DocumentNode;

/** Edits of a parsed script's header. */
public class AstNodeHelper {

  public static AstNode createOutputDirective(String mimeType) {
    return new AstNode("output " + mimeType);
  }

  /** The script with its {@code output} directive replaced by the given one (or added after {@code %dw}). */
  public static DocumentNode updateOutputDirective(DocumentNode document, AstNode directive) {
    String header = document.header() == null ? "%dw 2.0" : document.header();
    String updated = header.replaceFirst("(?m)^\\s*output\\s+\\S+.*$", java.util.regex.Matcher.quoteReplacement(directive.code()));
    if (updated.equals(header) && !header.contains(directive.code())) {
      updated = header.matches("(?s)\\s*%dw.*")
          ? header.replaceFirst("(%dw[^\\n]*)", "$1\n" + java.util.regex.Matcher.quoteReplacement(directive.code()))
          : directive.code() + "\n" + header;
    }
    return new DocumentNode(updated, document.root());
  }
}
