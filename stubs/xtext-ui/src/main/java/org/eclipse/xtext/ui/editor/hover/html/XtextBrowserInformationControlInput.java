// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.hover.html.XtextBrowserInformationControlInput: a hover's HTML
// for the element it shows; its text is the HTML.
package org.eclipse.xtext.ui.editor.hover.html;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.internal.text.html.BrowserInformationControlInput;
import org.eclipse.jface.viewers.ILabelProvider;

@SuppressWarnings("restriction")
public class XtextBrowserInformationControlInput extends BrowserInformationControlInput {

  private final EObject element;
  private final String html;
  private final ILabelProvider labelProvider;

  /**
   * Accepts a null html, unlike Xtext's class, which asserts that html is not null.
   */
  public XtextBrowserInformationControlInput(XtextBrowserInformationControlInput previous, EObject element, String html,
                                             ILabelProvider labelProvider) {
    super(previous);
    this.element = element;
    this.html = html;
    this.labelProvider = labelProvider;
  }

  @Override
  public String getHtml() {
    return html;
  }

  @Override
  public Object getInputElement() {
    return element == null ? html : element;
  }

  @Override
  public String getInputName() {
    return element == null || labelProvider == null ? "" : labelProvider.getText(element);
  }

  @Override
  public String toString() {
    return html;
  }
}
