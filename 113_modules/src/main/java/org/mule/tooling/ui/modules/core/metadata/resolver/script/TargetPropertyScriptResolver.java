/*
 * Finds which variable or property a target expression names and returns that name together with
 * its scope. resolve parses the target and walks the tree depth-first, in child order. The first
 * scope identifier (flowVars, sessionVars, outboundProperties, recordVars) sets the scope, and the
 * first identifier or string literal after it becomes the name. inboundProperties is not one of
 * these scopes, so such targets give null. scope and name are never reset, so each target needs a
 * fresh instance; a reused instance keeps returning its first result.
 */
package org.mule.tooling.ui.modules.core.metadata.resolver.script;

import java.util.List;

import org.mule.common.metadata.MetaDataPropertyScope;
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
import org.mule.tooling.utils.Pair;

public class TargetPropertyScriptResolver implements ASTNodeVisitor {
	private MetaDataPropertyScope scope = null;
	private String name;

	/**
	 * Returns null unless both a scope and a name were found. For example, a target with no scope
	 * word, or a bare "flowVars" with nothing after it, gives null.
	 */
	public Pair<String, MetaDataPropertyScope> resolve(String target) {
		// Strips the "#[" and "]" wrapper when present; an unwrapped target is parsed as it is.
		if (ScriptUtils.isScript(target)) {
			target = ScriptUtils.getScriptContent(target);
		}
		MELParser targetParser = new MELParser(target);
		targetParser.parse().accept(this);
		if (name != null && scope != null) {
			return new Pair<String, MetaDataPropertyScope>(name, scope);
		}
		return null;
	}

	@Override
	public void visitStringLiteral(StringLiteralNode expression) {
		// A string literal counts as the name only when it comes after a scope, as in
		// flowVars['foo']. A literal that comes before any scope is ignored.
		if (scope != null && name == null) {
			name = expression.getContent();
		}
	}

	@Override
	public void visitStatement(StatementNode statementNode) {
		visitChildren(statementNode);
	}

	@Override
	public void visitVariableDeclaration(VariableDeclarationNode variableDeclaration) {
		visitChildren(variableDeclaration);
	}

	@Override
	public void visitScriptExpression(ScriptNode expression) {
		visitChildren(expression);
	}

	/**
	 * Children are visited in the order getChildren returns them, and that order decides which
	 * identifier is seen first and therefore becomes the scope or the name.
	 */
	private void visitChildren(IContainerAwareNode node) {
		List<IASTNode> children = node.getChildren();
		for (IASTNode child : children) {
			child.accept(this);
		}
	}

	@Override
	public void visitMapEntry(MapEntryNode mapEntryNode) {
		visitChildren(mapEntryNode);
	}

	@Override
	public void visitOperator(BinaryOperatorNode expression) {
		visitChildren(expression);
	}

	@Override
	public void visitNumberLiteral(NumberLiteralNode numberLiteralExpression) {
		// nothing for now
	}

	@Override
	public void visitMethodCall(MethodCallNode methodCallExpression) {
		// nothing for now
	}

	@Override
	public void visitKeyword(KeywordNode keywordExpression) {
		// nothing for now
	}

	@Override
	public void visitUnaryOperator(UnaryOperatorNode operator) {
		// nothing for now
	}

	@Override
	public void visitIdentifier(IdentifierNode expression) {
		// note: we do not consider method calls as we could find some cases of
		// GString, e.g.:
		// flowVars[hello.toString()]
		String content = expression.getContent();
		// Only the first recognised scope word is kept; an unrecognised identifier before it
		// leaves scope null, so the search goes on.
		if (scope == null) {
			if (content.equals("flowVars")) {
				scope = MetaDataPropertyScope.FLOW;
			} else if (content.equals("sessionVars")) {
				scope = MetaDataPropertyScope.SESSION;
			} else if (content.equals("outboundProperties")) {
				scope = MetaDataPropertyScope.OUTBOUND;
			} else if (content.equals("recordVars")) {
				scope = MetaDataPropertyScope.RECORD;
			}
		} else {
			// Once a scope is set, the next identifier becomes the name whatever its content,
			// including another scope word.
			if (name == null) {
				name = content;
			}
		}
	}

	@Override
	public void visitComment(CommentNode commentExpression) {
		// nothing for now
	}

	@Override
	public void visitCollectionAccessNode(CollectionAccessNode collectionAccessNode) {
		visitChildren(collectionAccessNode);
	}

	public MetaDataPropertyScope getScope() {
		return scope;
	}

	public String getName() {
		return name;
	}

	/**
	 * Inline collections are not walked, so identifiers or literals inside list or map literals
	 * never become the scope or the name.
	 */
	@Override
	public void visitInlineCollectionNode(InlineCollectionNode inlineCollectionNode) {
		
	}

}
