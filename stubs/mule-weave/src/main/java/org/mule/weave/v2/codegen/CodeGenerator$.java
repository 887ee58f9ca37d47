// Stand-in for outside code: org.mule.weave.v2.codegen.CodeGenerator (its module object), with the members its callers use.
package org.mule.weave.v2.codegen;

import java.util.stream.Collectors;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.structure.DocumentNode;
import org.mule.weave.v2.parser.ast.structure.DynamicKeyNode;
import org.mule.weave.v2.parser.ast.structure.KeyNode;
import org.mule.weave.v2.parser.ast.structure.KeyValuePairNode;
import org.mule.weave.v2.parser.ast.structure.NullNode;
import org.mule.weave.v2.parser.ast.structure.NumberNode;
import org.mule.weave.v2.parser.ast.structure.ObjectNode;
import org.mule.weave.v2.parser.ast.structure.StringNode;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.parser.ast.variables.VariableReferenceNode;

import scala.collection.JavaConverters;

/** Writes a tree back as script text. */
public final class CodeGenerator$ {

  public static final CodeGenerator$ MODULE$ = new CodeGenerator$();

  private CodeGenerator$() {}

  public String generate(AstNode node) {
    if (node instanceof DocumentNode) {
      return generate(((DocumentNode) node).root());
    }
    if (node instanceof ObjectNode) {
      return JavaConverters.seqAsJavaList(node.children()).stream().map(this::generate)
          .collect(Collectors.joining(", ", "{", "}"));
    }
    if (node instanceof KeyValuePairNode) {
      return generate(((KeyValuePairNode) node).key()) + ": " + generate(((KeyValuePairNode) node).value());
    }
    if (node instanceof KeyNode) {
      return generate(((KeyNode) node).keyName());
    }
    if (node instanceof DynamicKeyNode) {
      return "(" + generate(((DynamicKeyNode) node).keyName()) + ")";
    }
    if (node instanceof StringNode) {
      StringNode string = (StringNode) node;
      if (string.quote() == 0) {
        return string.value();
      }
      String quote = String.valueOf(string.quote());
      return quote + string.value().replace("\\", "\\\\").replace(quote, "\\" + quote) + quote;
    }
    if (node instanceof NumberNode) {
      return ((NumberNode) node).literalValue();
    }
    if (node instanceof NullNode) {
      return "null";
    }
    if (node instanceof VariableReferenceNode) {
      return ((VariableReferenceNode) node).variable().name();
    }
    if (node instanceof NameIdentifier) {
      return ((NameIdentifier) node).name();
    }
    throw new IllegalArgumentException("No code for " + node);
  }
}
