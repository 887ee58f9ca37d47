/*
 * Adapts the generated ANTLR parser for DFL to Xtext. It builds an InternalDFLParser over the
 * token stream with the injected grammar access, starts parsing at the Document rule, and marks
 * whitespace, line ends and both comment kinds as hidden from the start.
 */
package org.mule.tooling.dfl.parser.antlr;

import com.google.inject.Inject;

import org.eclipse.xtext.parser.antlr.AbstractAntlrParser;
import org.eclipse.xtext.parser.antlr.XtextTokenStream;
import org.mule.tooling.dfl.parser.antlr.internal.InternalDFLParser;
import org.mule.tooling.dfl.services.DFLGrammarAccess;

public class DFLParser extends AbstractAntlrParser {

	@Inject
	private DFLGrammarAccess grammarAccess;

	@Override
	protected void setInitialHiddenTokens(XtextTokenStream tokenStream) {
		// These rule names must match the token rules of the generated lexer.
		tokenStream.setInitialHiddenTokens("RULE_WS", "RULE_EOL", "RULE_SL_COMMENT", "RULE_ML_COMMENT");
	}
	

	@Override
	protected InternalDFLParser createParser(XtextTokenStream stream) {
		return new InternalDFLParser(stream, getGrammarAccess());
	}

	@Override 
	protected String getDefaultRuleName() {
		return "Document";
	}

	public DFLGrammarAccess getGrammarAccess() {
		return this.grammarAccess;
	}

	public void setGrammarAccess(DFLGrammarAccess grammarAccess) {
		this.grammarAccess = grammarAccess;
	}
}
