// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.formatting2.ContentFormatterFactory: formats a document with the
// language's formatter (formatting2), replacing the text with the formatted one.
package org.eclipse.xtext.ui.editor.formatting2;

import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.formatter.IFormattingStrategy;
import org.eclipse.xtext.formatting2.FormatterRequest;
import org.eclipse.xtext.formatting2.IFormatter2;
import org.eclipse.xtext.formatting2.regionaccess.ITextRegionAccess;
import org.eclipse.xtext.formatting2.regionaccess.ITextReplacement;
import org.eclipse.xtext.formatting2.regionaccess.TextRegionAccessBuilder;
import org.eclipse.xtext.ui.editor.formatting.IContentFormatterFactory;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;
import org.eclipse.xtext.util.TextRegion;

import com.google.inject.Inject;
import com.google.inject.Provider;

public class ContentFormatterFactory implements IContentFormatterFactory {

  @Inject(optional = true)
  private Provider<IFormatter2> formatterProvider;

  @Inject
  private Provider<TextRegionAccessBuilder> regionAccessBuilder;

  @Inject
  private Provider<FormatterRequest> requestProvider;

  @Override
  public IContentFormatter createConfiguredFormatter(IXtextDocument document) {
    return new IContentFormatter() {

      @Override
      public void format(IDocument target, IRegion region) {
        if (formatterProvider == null) {
          return;
        }
        List<ITextReplacement> replacements = document.readOnly(resource -> {
          ITextRegionAccess access = regionAccessBuilder.get().forNodeModel(resource).create();
          FormatterRequest request = requestProvider.get().setTextRegionAccess(access);
          request.setRegions(List.of(new TextRegion(region.getOffset(), region.getLength())));
          return formatterProvider.get().format(request);
        });
        String text = target.get();
        StringBuilder formatted = new StringBuilder(text);
        replacements.stream().sorted((a, b) -> b.getOffset() - a.getOffset())
            .forEach(r -> formatted.replace(r.getOffset(), r.getEndOffset(), r.getReplacementText()));
        if (!formatted.toString().equals(text)) {
          // Real Xtext applies the replacements to the document as text edits. This stub sets the
          // whole formatted text at once, so the document receives one full replacement.
          target.set(formatted.toString());
        }
      }

      @Override
      public IFormattingStrategy getFormattingStrategy(String contentType) {
        return null;
      }
    };
  }
}
