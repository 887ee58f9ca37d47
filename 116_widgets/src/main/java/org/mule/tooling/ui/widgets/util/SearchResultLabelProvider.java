/*
 * Highlights search results in bold. A subclass supplies each element's plain text, and
 * getStyledText reads the term from the supplier on every call, so the bold runs follow the term
 * as it changes without a new provider. The provider owns a bold font derived from the given font
 * and frees it in dispose.
 */
package org.mule.tooling.ui.widgets.util;

import java.util.Locale;
import java.util.function.Supplier;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextStyle;

/**
 * Labels of search results: the text a subclass gives, with every occurrence of the current search term (ignoring
 * case) in bold.
 */
public abstract class SearchResultLabelProvider extends StyledCellLabelProvider implements IStyledLabelProvider {

  private final Supplier<String> searchTerm;
  private final Font boldFont;

  public SearchResultLabelProvider(Supplier<String> searchTerm, Font font) {
    this.searchTerm = searchTerm;
    // Creates a new font resource that belongs to this provider, leaving the caller's font
    // untouched; it stays allocated until dispose runs.
    this.boldFont = FontDescriptor.createFrom(font).setStyle(SWT.BOLD).createFont(font.getDevice());
  }

  protected abstract String getText(Object element);

  @Override
  public StyledString getStyledText(Object element) {
    String text = getText(element);
    StyledString styled = new StyledString(text == null ? "" : text);
    String term = searchTerm.get();
    // A null text still yields an empty styled string rather than null, and a null or blank term
    // leaves the text unstyled.
    if (text == null || term == null || term.trim().isEmpty()) {
      return styled;
    }
    String lowerText = text.toLowerCase(Locale.ROOT);
    String lowerTerm = term.trim().toLowerCase(Locale.ROOT);
    StyledString.Styler bold = new StyledString.Styler() {

      @Override
      public void applyStyles(TextStyle textStyle) {
        textStyle.font = boldFont;
      }
    };
    // Each search resumes after the end of the previous match, so for text "aaaa" and term "aa"
    // the bold runs start at 0 and 2 and never overlap; the term is trimmed first, so " ab "
    // matches "ab".
    for (int i = lowerText.indexOf(lowerTerm); i >= 0; i = lowerText.indexOf(lowerTerm, i + lowerTerm.length())) {
      styled.setStyle(i, lowerTerm.length(), bold);
    }
    return styled;
  }

  @Override
  public Image getImage(Object element) {
    return null;
  }

  @Override
  public void dispose() {
    // The bold font is freed before the superclass cleanup.
    boldFont.dispose();
    super.dispose();
  }
}
