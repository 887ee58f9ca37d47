// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.hover.html.DefaultEObjectHoverProvider: HTML hovers shown in the
// platform's browser information control, with a plain style sheet.
package org.eclipse.xtext.ui.editor.hover.html;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.internal.text.html.BrowserInformationControl;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.xtext.ui.editor.hover.IEObjectHoverProvider;

@SuppressWarnings("restriction")
public class DefaultEObjectHoverProvider implements IEObjectHoverProvider {

  private final ILabelProvider labelProvider = new LabelProvider();

  @Override
  public IInformationControlCreatorProvider getHoverInfo(EObject object, ITextViewer viewer, IRegion region) {
    // Always null here, so no element ever gets a hover; Xtext's provider instead builds an HTML
    // hover from the element's label and documentation.
    return null;
  }

  public IInformationControlCreator getHoverControlCreator() {
    return parent -> BrowserInformationControl.isAvailable(parent)
        ? new BrowserInformationControl(parent, JFaceResources.DIALOG_FONT, false)
        : new DefaultInformationControl(parent, (String) null, new org.eclipse.jface.internal.text.html.HTMLTextPresenter(true));
  }

  /** The control a hover turns into when focused: resizable, so long documentation can be read. */
  public IInformationControlCreator getInformationPresenterControlCreator() {
    return parent -> BrowserInformationControl.isAvailable(parent)
        ? new BrowserInformationControl(parent, JFaceResources.DIALOG_FONT, true)
        : new DefaultInformationControl(parent, new org.eclipse.jface.action.ToolBarManager(), new org.eclipse.jface.internal.text.html.HTMLTextPresenter(true));
  }

  protected String getStyleSheet() {
    return "body { font-family: sans-serif; font-size: 9pt; margin: 4px; }";
  }

  protected ILabelProvider getLabelProvider() {
    return labelProvider;
  }
}
