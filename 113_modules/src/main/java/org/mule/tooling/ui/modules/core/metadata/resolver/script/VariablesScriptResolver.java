/*
 * Resolves the steps after vars by looking up flow variables in the event's variables ObjectType.
 * An identifier or string literal names the variable, and the result is that variable's value
 * type, or undefined when no field has that name. A string literal, or a later dot operator,
 * passes the following step to a FieldAccessScriptResolver over that type. A dot before any
 * variable has been looked up passes it to another VariablesScriptResolver over the same
 * variables. Every other node is ignored.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver.script;

import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.Operator;
import org.mule.tooling.ui.modules.core.autocomplete.parser.BinaryOperatorNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.CollectionAccessNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.CommentNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.IdentifierNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.InlineCollectionNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.KeywordNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.MapEntryNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.MethodCallNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.NumberLiteralNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.ScriptNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.StatementNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.StringLiteralNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.UnaryOperatorNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.VariableDeclarationNode;

public class VariablesScriptResolver implements IMetaDataScriptResolver {

  private ObjectType variables;
  /**
   * Null until a variable is looked up; after any lookup it is non-null, because a missing name
   * yields undefined.
   */
  private MetadataType result;
  private IMetaDataScriptResolver next;
  private IMuleProject project;

  public VariablesScriptResolver(ObjectType variables, IMuleProject project) {
    this.variables = variables;
    this.project = project;
  }

  @Override
  public void visitIdentifier(IdentifierNode expression) {
    String content = expression.getContent();
    // This only records the type; next is chosen later, when the following dot operator is
    // visited.
    result =
        variables.getFieldByName(content).map(field -> field.getValue()).orElse(MetadataFactory.undefined());
  }

  @Override
  public void visitMethodCall(MethodCallNode expression) {}

  @Override
  public void visitStringLiteral(StringLiteralNode expression) {
    result =
        variables.getFieldByName(expression.getContent()).map(field -> field.getValue()).orElse(MetadataFactory.undefined());
    // orElse makes result non-null here, so next is always set, even for an unknown name, where it
    // becomes a FieldAccessScriptResolver over the undefined type.
    if (result != null) {
      next = new FieldAccessScriptResolver(result, project);
    }
  }

  @Override
  public void visitMapEntry(MapEntryNode mapEntryNode) {}

  @Override
  public void visitOperator(BinaryOperatorNode expression) {
    if (expression.getOperator() == Operator.DOT) {
      // result is null only when no variable has been visited yet, as when a dot follows vars
      // directly; the next step is then another variable lookup in a fresh resolver that shares
      // the same variables.
      if (result == null) {
        next = new VariablesScriptResolver(variables, project);
      } else {
        next = new FieldAccessScriptResolver(result, project);
      }
    }
  }

  @Override
  public void visitScriptExpression(ScriptNode expression) {}

  @Override
  public void visitKeyword(KeywordNode keywordExpression) {}

  @Override
  public void visitUnaryOperator(UnaryOperatorNode unaryOperatorNode) {}

  @Override
  public void visitComment(CommentNode commentExpression) {}

  @Override
  public void visitNumberLiteral(NumberLiteralNode numberLiteralExpression) {}

  @Override
  public void visitStatement(StatementNode statementNode) {}

  @Override
  public void visitVariableDeclaration(VariableDeclarationNode variableDeclaration) {}

  @Override
  public void visitCollectionAccessNode(CollectionAccessNode collectionAccessNode) {}

  @Override
  public IMetaDataScriptResolver getNextResolver() {
    return this.next;
  }

  @Override
  public void visitInlineCollectionNode(InlineCollectionNode inlineCollectionNode) {}

  @Override
  public MetadataType getMetadataType() {
    // Returns null when no variable has been looked up yet.
    return result;
  }
}
