// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.syntaxcoloring.HighlightingHelper: colours a viewer's text by
// the tokens of the language's highlighting lexer, each with the style its highlighting id has in the language's
// highlighting configuration.
package org.eclipse.xtext.ui.editor.syntaxcoloring;

import java.util.HashMap;
import java.util.Map;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonToken;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.ITokenScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.xtext.parser.antlr.Lexer;
import org.eclipse.xtext.ui.editor.XtextSourceViewerConfiguration;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;

public class HighlightingHelper {

  @Inject(optional = true)
  @Named(AbstractAntlrTokenToAttributeIdMapper.HIGHLIGHTING)
  private Provider<Lexer> lexerProvider;

  @Inject(optional = true)
  private AbstractAntlrTokenToAttributeIdMapper tokenMapper;

  @Inject(optional = true)
  private IHighlightingConfiguration configuration;

  private PresentationReconciler reconciler;

  /**
   * This helper colours the text by lexer tokens through its own presentation reconciler. Xtext's
   * helper instead installs semantic highlighting, through a highlighting reconciler and
   * presenter, and leaves lexical colouring to the token scanner of the viewer configuration.
   */
  public void install(XtextSourceViewerConfiguration viewerConfiguration, ISourceViewer viewer) {
    if (lexerProvider == null || tokenMapper == null || configuration == null) {
      return;
    }
    Map<String, TextAttribute> attributes = new HashMap<>();
    configuration.configure((id, name, style) -> attributes.put(id,
        new TextAttribute(style.getColor() == null ? null : new org.eclipse.swt.graphics.Color(Display.getCurrent(), style.getColor()),
            style.getBackgroundColor() == null ? null : new org.eclipse.swt.graphics.Color(Display.getCurrent(), style.getBackgroundColor()),
            style.getStyle())));
    reconciler = new PresentationReconciler();
    DefaultDamagerRepairer damagerRepairer = new DefaultDamagerRepairer(new LexerScanner(attributes));
    reconciler.setDamager(damagerRepairer, IDocument.DEFAULT_CONTENT_TYPE);
    reconciler.setRepairer(damagerRepairer, IDocument.DEFAULT_CONTENT_TYPE);
    reconciler.install(viewer);
  }

  public void uninstall() {
    if (reconciler != null) {
      reconciler.uninstall();
      reconciler = null;
    }
  }

  /** Scans a range of the document with the highlighting lexer, from the start of the text so its states are right. */
  private class LexerScanner implements ITokenScanner {

    private final Map<String, TextAttribute> attributes;
    private Lexer lexer;
    private int end;
    private int tokenOffset;
    private int tokenLength;

    LexerScanner(Map<String, TextAttribute> attributes) {
      this.attributes = attributes;
    }

    @Override
    public void setRange(IDocument document, int offset, int length) {
      lexer = lexerProvider.get();
      lexer.setCharStream(new ANTLRStringStream(document.get()));
      end = offset + length;
      tokenOffset = 0;
      tokenLength = 0;
      while (true) {
        CommonToken token = (CommonToken) lexer.nextToken();
        if (token.getType() == org.antlr.runtime.Token.EOF || token.getStopIndex() >= offset) {
          pending = token;
          break;
        }
      }
    }

    private CommonToken pending;

    @Override
    public IToken nextToken() {
      CommonToken token = pending;
      if (token == null || token.getType() == org.antlr.runtime.Token.EOF || token.getStartIndex() >= end) {
        return Token.EOF;
      }
      pending = (CommonToken) lexer.nextToken();
      tokenOffset = token.getStartIndex();
      tokenLength = token.getStopIndex() - token.getStartIndex() + 1;
      TextAttribute attribute = attributes.get(tokenMapper.getId(token.getType()));
      return attribute == null ? Token.UNDEFINED : new Token(attribute);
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
}
