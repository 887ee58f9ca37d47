// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.syntaxcoloring.TokenScanner: the language's highlighting tokens
// of a document range, each with the style its highlighting id has in the language's highlighting configuration.
package org.eclipse.xtext.ui.editor.syntaxcoloring;

import java.util.HashMap;
import java.util.Map;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonToken;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.graphics.Color;
import org.eclipse.xtext.parser.antlr.Lexer;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;

public class TokenScanner implements ITokenScanner {

  @Inject
  @Named(AbstractAntlrTokenToAttributeIdMapper.HIGHLIGHTING)
  private Provider<Lexer> lexerProvider;

  @Inject
  private AbstractAntlrTokenToAttributeIdMapper tokenMapper;

  @Inject
  private IHighlightingConfiguration configuration;

  private Map<String, TextAttribute> attributes;
  private Lexer lexer;
  private CommonToken pending;
  private int end;
  private int tokenOffset;
  private int tokenLength;

  /** Lexes from the start of the text, so the lexer's states are right at the range's first token. */
  @Override
  public void setRange(IDocument document, int offset, int length) {
    lexer = lexerProvider.get();
    lexer.setCharStream(new ANTLRStringStream(document.get()));
    end = offset + length;
    tokenOffset = offset;
    tokenLength = 0;
    do {
      pending = (CommonToken) lexer.nextToken();
    } while (pending.getType() != org.antlr.runtime.Token.EOF && pending.getStopIndex() < offset);
  }

  @Override
  public IToken nextToken() {
    CommonToken token = pending;
    if (token == null || token.getType() == org.antlr.runtime.Token.EOF || token.getStartIndex() >= end) {
      return Token.EOF;
    }
    pending = (CommonToken) lexer.nextToken();
    tokenOffset = token.getStartIndex();
    tokenLength = token.getStopIndex() - token.getStartIndex() + 1;
    TextAttribute attribute = attributes().get(tokenMapper.getId(token.getType()));
    return attribute == null ? Token.UNDEFINED : new Token(attribute);
  }

  /**
   * Styles come straight from the configuration's default highlightings and are built only once.
   * Xtext's scanner reads them through its text attribute provider, which also applies the user's
   * colour preferences.
   */
  private Map<String, TextAttribute> attributes() {
    if (attributes == null) {
      attributes = new HashMap<>();
      configuration.configure((id, name, style) -> attributes.put(id, new TextAttribute(
          style.getColor() == null ? null : new Color(style.getColor()),
          style.getBackgroundColor() == null ? null : new Color(style.getBackgroundColor()), style.getStyle())));
    }
    return attributes;
  }

  @Override
  public int getTokenOffset() {
    return tokenOffset;
  }

  @Override
  public int getTokenLength() {
    return tokenLength;
  }
}
