// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.XtextEditor: the platform's text editor on a document that
// holds the file's parsed resource, with the language's source viewer, its configuration and the editor callback
// from the injector that made it.
package org.eclipse.xtext.ui.editor;

import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.xtext.Constants;
import org.eclipse.xtext.ui.editor.model.XtextDocument;
import org.eclipse.xtext.ui.editor.model.XtextDocumentProvider;

import com.google.inject.Inject;
import com.google.inject.name.Named;

public class XtextEditor extends TextEditor {

  @Inject
  private XtextSourceViewer.Factory sourceViewerFactory;

  @Inject(optional = true)
  private IXtextEditorCallback callback = new IXtextEditorCallback.NullImpl();

  @Inject(optional = true)
  private org.eclipse.xtext.ui.editor.syntaxcoloring.HighlightingHelper highlightingHelper;

  private String languageName;

  @Inject
  public void setLanguageName(@Named(Constants.LANGUAGE_NAME) String languageName) {
    this.languageName = languageName;
  }

  public String getLanguageName() {
    return languageName;
  }

  @Inject
  public void setXtextSourceViewerConfiguration(XtextSourceViewerConfiguration configuration) {
    setSourceViewerConfiguration(configuration);
  }

  @Inject
  public void setXtextDocumentProvider(XtextDocumentProvider documentProvider) {
    setDocumentProvider(documentProvider);
  }

  @Override
  protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles) {
    XtextSourceViewer viewer =
        sourceViewerFactory.createSourceViewer(parent, ruler, getOverviewRuler(), isOverviewRulerVisible(), styles);
    getSourceViewerDecorationSupport(viewer);
    return viewer;
  }

  @Override
  public void createPartControl(Composite parent) {
    super.createPartControl(parent);
    if (highlightingHelper != null) {
      highlightingHelper.install((XtextSourceViewerConfiguration) getSourceViewerConfiguration(), getSourceViewer());
    }
    // The callback hears only about part creation here and about disposal below, in this stub;
    // Xtext's editor callback also has hooks around setting the editor input and after saving,
    // which this stub's editor and callback interface lack.
    callback.afterCreatePartControl(this);
  }

  @Override
  public void dispose() {
    callback.beforeDispose(this);
    if (highlightingHelper != null) {
      highlightingHelper.uninstall();
    }
    super.dispose();
  }

  public XtextDocument getDocument() {
    if (getDocumentProvider() == null) {
      return null;
    }
    Object document = getDocumentProvider().getDocument(getEditorInput());
    return document instanceof XtextDocument ? (XtextDocument) document : null;
  }

  public ISourceViewer getInternalSourceViewer() {
    return getSourceViewer();
  }
}
