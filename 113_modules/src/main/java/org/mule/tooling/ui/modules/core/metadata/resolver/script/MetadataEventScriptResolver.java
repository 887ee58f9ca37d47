/*
 * Computes the type an expression evaluates to against a metadata event. resolve parses the text,
 * or takes an already parsed tree, starts from a RootMetadataEventScriptResolver and walks the
 * tree with this visitor. Leaf nodes go to the current IMetaDataScriptResolver, and whenever it
 * offers a next resolver that one becomes current, so each segment is resolved on the type of the
 * one before. The result is the type reported by whichever resolver is current when the walk ends.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver.script;

import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.metadata.MetadataEvent;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.ui.modules.core.autocomplete.parser.ASTNodeVisitor;
import org.mule.tooling.ui.modules.core.autocomplete.parser.BinaryOperatorNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.CollectionAccessNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.CommentNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.IASTNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.IContainerAwareNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.IdentifierNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.InlineCollectionNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.KeywordNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.MELParser;
import org.mule.tooling.ui.modules.core.autocomplete.parser.MapEntryNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.MethodCallNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.NumberLiteralNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.ScriptNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.StatementNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.StringLiteralNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.UnaryOperatorNode;
import org.mule.tooling.ui.modules.core.autocomplete.parser.VariableDeclarationNode;
import org.mule.tooling.utils.script.ScriptUtils;

public class MetadataEventScriptResolver implements ASTNodeVisitor {

	/**
	 * The resolver for the segment reached so far; each resolve call resets it, so one walk must
	 * finish before another starts on the same instance.
	 */
	private IMetaDataScriptResolver scriptResolver;
	private IMuleProject muleProject;

	public MetadataEventScriptResolver(IMuleProject muleProject) {
		this.muleProject = muleProject;
	}

	public MetadataType resolve(MetadataEvent metadataEvent, String script) {
		String expression = script;
		// Text that ScriptUtils recognises as a script is reduced to its content; other text is
		// parsed as it stands.
		if (ScriptUtils.isScript(script))
			expression = ScriptUtils.getScriptContent(script);
		MELParser melScriptParser = new MELParser(expression);
		ScriptNode parse = melScriptParser.parse();
		return resolve(metadataEvent, parse);
	}

	public MetadataType resolve(MetadataEvent metadataEvent, IASTNode parse) {
		// A new root on every call, so nothing from an earlier resolve carries over.
		scriptResolver = new RootMetadataEventScriptResolver(metadataEvent, muleProject);
		parse.accept(this);
		return scriptResolver.getMetadataType();
	}

	/**
	 * Children are visited in list order, so earlier children move the current resolver before
	 * later ones are handed to it.
	 */
	private void visitChildren(IContainerAwareNode node) {
		for (IASTNode child : node.getChildren()) {
			child.accept(this);
		}
	}

	/***
	 * Each of these methods call {@link #doVisit(IASTNode)}, which forwards the call to the current
	 * {@link IMetaDataScriptResolver} and sets a new one if a new one arrives. Not all visitors need to do this, and
	 * those must be overridden to avoid bad resolution.
	 *
	 */

	@Override
	public void visitIdentifier(IdentifierNode expression) {
		doVisit(expression);
	}

	protected void doVisit(IASTNode expression) {
		// accept calls the resolver's visit method for this node's type. When the resolver offers
		// no next it stays current, so a node it cannot resolve does not end the walk.
		expression.accept(getScriptResolver());
		if (getScriptResolver().getNextResolver() != null)
			setScriptResolver(getScriptResolver().getNextResolver());
	}

	@Override
	public void visitMethodCall(MethodCallNode expression) {
		doVisit(expression);
	}

	@Override
	public void visitStringLiteral(StringLiteralNode expression) {
		doVisit(expression);
	}

	@Override
	public void visitMapEntry(MapEntryNode mapEntryNode) {
		// Container nodes are not forwarded themselves; only their children are.
		visitChildren(mapEntryNode);
	}

	@Override
	public void visitOperator(BinaryOperatorNode operatorNode) {
		visitChildren(operatorNode);
	}

	@Override
	public void visitScriptExpression(ScriptNode expression) {
		visitChildren(expression);
	}

	@Override
	public void visitKeyword(KeywordNode keywordExpression) {
		doVisit(keywordExpression);
	}

	@Override
	public void visitUnaryOperator(UnaryOperatorNode unaryOperatorNode) {
		doVisit(unaryOperatorNode);
	}

	@Override
	public void visitComment(CommentNode commentExpression) {
		doVisit(commentExpression);
	}

	@Override
	public void visitNumberLiteral(NumberLiteralNode numberLiteralExpression) {
		doVisit(numberLiteralExpression);
	}

	@Override
	public void visitStatement(StatementNode statementNode) {
		visitChildren(statementNode);
		// Runs after the children, so the statement reaches the resolver its children left
		// current.
		doVisit(statementNode);
	}

	@Override
	public void visitVariableDeclaration(VariableDeclarationNode variableDeclaration) {
		visitChildren(variableDeclaration);
		doVisit(variableDeclaration);
	}

	@Override
	public void visitCollectionAccessNode(CollectionAccessNode collectionAccessNode) {
		// Visit left
		if (!collectionAccessNode.getChildren().isEmpty())
			collectionAccessNode.getChildren().get(0).accept(this);

		// Between the two sides: the left child has moved the resolver to the collection's type,
		// this visit moves it to the element type, and the right-hand index or key is then handed
		// to that element resolver.
		doVisit(collectionAccessNode);

		// Visit right
		if (collectionAccessNode.getChildren().size() == 2) {
			collectionAccessNode.getChildren().get(1).accept(this);
		}
	}

	public IMetaDataScriptResolver getScriptResolver() {
		return scriptResolver;
	}

	public void setScriptResolver(IMetaDataScriptResolver scriptResolver) {
		this.scriptResolver = scriptResolver;
	}

	@Override
	public void visitInlineCollectionNode(InlineCollectionNode inlineCollectionNode) {
		doVisit(inlineCollectionNode);
	}

}
