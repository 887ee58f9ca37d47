/*
 * Adapts a DFLOverridingLexer to the lexer type that content assist expects, passing token
 * production and the grammar name to that lexer. The constructors that take input give both lexers
 * the same stream and shared recognizer state, so what one consumes the other sees.
 */
package org.mule.tooling.dfl.ui.contentassist;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.Token;
import org.eclipse.xtext.ide.editor.contentassist.antlr.internal.Lexer;
import org.mule.tooling.dfl.parser.antlr.lexer.DFLOverridingLexer;

public class DFLContentAssistLexer extends Lexer {

    private DFLOverridingLexer delegate;
    
    /**
     * The delegate built here has no input yet, so setCharStream must be called before nextToken.
     */
    public DFLContentAssistLexer() {
        delegate = new DFLOverridingLexer();
    }    

    public DFLContentAssistLexer(CharStream input) {
        this(input, new RecognizerSharedState());
    }
    
    public DFLContentAssistLexer(CharStream input, RecognizerSharedState state) {
        super (input, state);
        delegate = new DFLOverridingLexer(input, state);  
    }

    @Override
    public void emitErrorMessage(String msg) {
        super.emitErrorMessage(msg);
    }

    @Override
    public String getGrammarFileName(){
        return delegate.getGrammarFileName();
    }

    @Override
    public void mTokens() throws RecognitionException{
       delegate.mTokens();
    }

    @Override
    public Token nextToken(){
        return delegate.nextToken();
    }

    /**
     * Both the wrapper and the delegate are repointed so that tokens come from the new input.
     */
    @Override
    public void setCharStream(CharStream input){
        super.setCharStream(input);
        delegate.setCharStream(input);
    }

}
