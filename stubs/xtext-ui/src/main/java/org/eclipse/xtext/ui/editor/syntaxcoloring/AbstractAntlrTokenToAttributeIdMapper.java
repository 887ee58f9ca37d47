// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.syntaxcoloring.AbstractAntlrTokenToAttributeIdMapper: the
// highlighting id of each lexer token type, worked out once from the highlighting lexer's token names.
package org.eclipse.xtext.ui.editor.syntaxcoloring;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.xtext.parser.antlr.ITokenDefProvider;

import com.google.inject.Inject;
import com.google.inject.name.Named;

public abstract class AbstractAntlrTokenToAttributeIdMapper {

  public static final String HIGHLIGHTING = "org.eclipse.xtext.ui.editor.contentassist.antlr.internal.Lexer.HIGHLIGHTING";

  private final Map<Integer, String> ids = new HashMap<>();

  @Inject
  public void setTokenDefProvider(@Named(HIGHLIGHTING) ITokenDefProvider tokenDefProvider) {
    ids.clear();
    for (Map.Entry<Integer, String> token : tokenDefProvider.getTokenDefMap().entrySet()) {
      ids.put(token.getKey(), calculateId(token.getValue(), token.getKey()));
    }
  }

  public String getId(int tokenType) {
    String id = ids.get(tokenType);
    return id == null ? "default" : id;
  }

  protected abstract String calculateId(String tokenName, int tokenType);
}
