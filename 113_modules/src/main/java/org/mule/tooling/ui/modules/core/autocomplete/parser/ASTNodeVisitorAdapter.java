/*
 * Visitor with an empty body for every ASTNodeVisitor method, so a subclass overrides only the
 * node types it cares about and ignores the others.
 */
package org.mule.tooling.ui.modules.core.autocomplete.parser;

public class ASTNodeVisitorAdapter implements ASTNodeVisitor
{

	/**
	 * None of these methods visits a node's children, so a subclass that needs the whole tree must
	 * descend into children itself.
	 */
	@Override
	public void visitIdentifier(IdentifierNode expression)
	{

	}

	@Override
	public void visitMethodCall(MethodCallNode expression)
	{

	}

	@Override
	public void visitStringLiteral(StringLiteralNode expression)
	{

	}

	@Override
	public void visitOperator(BinaryOperatorNode expression)
	{

	}

	@Override
	public void visitScriptExpression(ScriptNode expression)
	{

	}

	@Override
	public void visitKeyword(KeywordNode keywordExpression)
	{

	}

	@Override
	public void visitComment(CommentNode commentExpression)
	{

	}

	@Override
	public void visitNumberLiteral(NumberLiteralNode numberLiteralExpression)
	{

	}

	@Override
	public void visitStatement(StatementNode statementNode)
	{

	}

	@Override
	public void visitCollectionAccessNode(CollectionAccessNode collectionAccessNode)
	{

	}

	@Override
	public void visitInlineCollectionNode(InlineCollectionNode inlineCollectionNode)
	{

	}

	@Override
	public void visitMapEntry(MapEntryNode mapEntryNode)
	{

	}

	@Override
	public void visitVariableDeclaration(VariableDeclarationNode variableDeclaration)
	{

	}

	@Override
	public void visitUnaryOperator(UnaryOperatorNode unaryOperatorNode)
	{

	}

}
