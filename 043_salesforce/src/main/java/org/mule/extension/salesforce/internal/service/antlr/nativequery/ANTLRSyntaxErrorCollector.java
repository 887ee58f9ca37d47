/*
 * Records each syntax error ANTLR reports as a string, in the order reported; after the parse,
 * hasErrors and getSyntaxErrors expose them.
 */
package org.mule.extension.salesforce.internal.service.antlr.nativequery;

import java.util.ArrayList;
import java.util.List;

import org.antlr.v4.runtime.BaseErrorListener;
import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Recognizer;

/**
 * Collects the syntax errors of a parse, as "line:column message", instead of printing them.
 */
public class ANTLRSyntaxErrorCollector extends BaseErrorListener {

  private final List<String> syntaxErrors = new ArrayList<>();

  @Override
  public void syntaxError(Recognizer<?, ?> recognizer, Object offendingSymbol, int line, int charPositionInLine,
                          String msg, RecognitionException e) {
    syntaxErrors.add(line + ":" + charPositionInLine + " " + msg);
  }

  public boolean hasErrors() {
    return !syntaxErrors.isEmpty();
  }

  public List<String> getSyntaxErrors() {
    return syntaxErrors;
  }
}
