/*
 * Subclasses the generated DFL lexer and only forwards each constructor to it, so lexing behaves
 * exactly as the parent's.
 */
package org.mule.tooling.dfl.parser.antlr.lexer;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.RecognizerSharedState;

public class DFLOverridingLexer extends InternalDFLLexer {

  public DFLOverridingLexer() {
    super();
  }
  
  public DFLOverridingLexer(CharStream input) {
    super(input);
  }

  /**
   * Passes in existing recognizer state instead of creating a fresh one.
   */
  public DFLOverridingLexer(CharStream input, RecognizerSharedState state) {
    super(input, state);
  }
}
