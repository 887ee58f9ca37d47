/*
 * Visitor over expression tree nodes: each node's accept method calls exactly one of these methods
 * with itself, giving double dispatch on the node type.
 */
package org.mule.tooling.ui.modules.core.autocomplete.parser;

public interface ASTNodeVisitor
{

	void visitIdentifier(IdentifierNode expression);

	void visitMethodCall(MethodCallNode expression);

	void visitStringLiteral(StringLiteralNode expression);

	/**
	 * Receives binary operator nodes only; unary operators arrive through visitUnaryOperator.
	 */
	void visitOperator(BinaryOperatorNode expression);

	void visitScriptExpression(ScriptNode expression);

	void visitKeyword(KeywordNode expression);

	void visitComment(CommentNode expression);

	void visitNumberLiteral(NumberLiteralNode expression);

	void visitStatement(StatementNode statementNode);

	void visitCollectionAccessNode(CollectionAccessNode collectionAccessNode);

	void visitInlineCollectionNode(InlineCollectionNode inlineCollectionNode);

	void visitMapEntry(MapEntryNode mapEntryNode);

	void visitVariableDeclaration(VariableDeclarationNode variableDeclaration);

	void visitUnaryOperator(UnaryOperatorNode unaryOperatorNode);

}
