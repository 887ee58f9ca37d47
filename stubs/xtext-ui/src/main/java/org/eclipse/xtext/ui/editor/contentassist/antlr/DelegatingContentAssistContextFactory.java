// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.contentassist.antlr.DelegatingContentAssistContextFactory:
// one context at the offset, whose prefix is the identifier typed right before it.
package org.eclipse.xtext.ui.editor.contentassist.antlr;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.xtext.resource.XtextResource;
import org.eclipse.xtext.ui.editor.contentassist.ContentAssistContext;
import org.eclipse.xtext.ui.editor.contentassist.PrefixMatcher;

import com.google.inject.Inject;

public class DelegatingContentAssistContextFactory implements ContentAssistContext.Factory {

  @Inject
  private PrefixMatcher matcher;

  @Override
  public ContentAssistContext[] create(ITextViewer viewer, int offset, XtextResource resource) {
    IDocument document = viewer.getDocument();
    int start = offset;
    try {
      // Real Xtext derives its contexts from the language's parser, possibly several, each with
      // the grammar elements expected at the offset. This stub gives one context, and its prefix
      // is only the identifier characters before the offset.
      while (start > 0 && Character.isJavaIdentifierPart(document.getChar(start - 1))) {
        start--;
      }
      String prefix = document.get(start, offset - start);
      return new ContentAssistContext[] {new ContentAssistContext(viewer, resource, offset, prefix, matcher)};
    } catch (BadLocationException e) {
      return new ContentAssistContext[0];
    }
  }
}
