/*
 * A highlighting lexer that extends the generated InternalDFLLexer but hands token production to a
 * DFLOverridingLexer. Both are built over the same CharStream and RecognizerSharedState, so the
 * editor is highlighted with the tokens that the overriding lexer emits.
 */
package org.mule.tooling.dfl.ui.highlighting;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.mule.tooling.dfl.parser.antlr.lexer.DFLOverridingLexer;
import org.mule.tooling.dfl.parser.antlr.lexer.InternalDFLLexer;

public class DFLHighlithingLexer extends InternalDFLLexer {

    private DFLOverridingLexer delegate;

    /**
     * This form gives neither lexer any input; setCharStream has to be called before tokens are
     * requested.
     */
    public DFLHighlithingLexer() {
        delegate = new DFLOverridingLexer();
    }

    public DFLHighlithingLexer(CharStream input) {
        this(input, new RecognizerSharedState());
    }

    public DFLHighlithingLexer(CharStream input, RecognizerSharedState state) {
        super(input, state);
        // The delegate receives the same state object, so token state is shared rather than
        // tracked twice.
        delegate = new DFLOverridingLexer(input, state);

    }

    @Override
    public void emitErrorMessage(String msg) {
        super.emitErrorMessage(msg);
    }

    @Override
    public String getGrammarFileName() {

        return delegate.getGrammarFileName();
    }

    @Override
    public void mTokens() throws RecognitionException {

        delegate.mTokens();
    }

    @Override
    public Token nextToken() {
        // Tokens come only from the delegate, so the inherited generated rules are not run here.
        return delegate.nextToken();
    }

    @Override
    public void setCharStream(CharStream input) {
        super.setCharStream(input);
        // The delegate must be switched as well, or it would keep reading the previous stream.
        delegate.setCharStream(input);
    }

}
