/*
 * Callback interface with one method per token class that MELScanner and OperatorRule create, so
 * that an implementation can handle keywords, comments, literals, operators, brackets and
 * identifiers separately.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel.scanner;

import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.BracketToken;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.CommentToken;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.IdentifierToken;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.KeywordToken;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.NumberLiteralToken;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.OperatorToken;
import org.mule.tooling.ui.modules.core.autocomplete.mel.scanner.tokens.StringLiteralToken;

public interface ITokenVisitor {
	public void visitKeyword(KeywordToken token);

	public void visitComment(CommentToken token);

	public void visitStringLiteral(StringLiteralToken token);

	public void visitNumberLiteral(NumberLiteralToken token);

	/**
	 * Operator tokens come from OperatorRule as one- or two-character operators, and bracket
	 * tokens come from the BracketRule instances in MELScanner.
	 */
	public void visitOperator(OperatorToken operatorToken);

	public void visitBracket(BracketToken bracketToken);

	/**
	 * Also receives the MEL context names such as payload, because MELScanner gives them
	 * IdentifierToken instances drawn in the bold keyword color rather than KeywordToken.
	 */
	public void visitIdentifier(IdentifierToken identifierToken);

}
