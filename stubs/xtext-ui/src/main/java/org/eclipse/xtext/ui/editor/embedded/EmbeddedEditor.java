// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.embedded.EmbeddedEditor: a source viewer on an XtextDocument
// inside any composite; its document is bound to a resource and filled by createPartialEditor.
package org.eclipse.xtext.ui.editor.embedded;

import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.xtext.ui.editor.XtextSourceViewer;
import org.eclipse.xtext.ui.editor.XtextSourceViewerConfiguration;
import org.eclipse.xtext.ui.editor.model.XtextDocument;

public class EmbeddedEditor {

  private final XtextDocument document;
  private final XtextSourceViewer viewer;
  private final XtextSourceViewerConfiguration configuration;
  private final IEditedResourceProvider resourceProvider;
  private Runnable afterSetDocument;

  public EmbeddedEditor(XtextDocument document, XtextSourceViewer viewer, XtextSourceViewerConfiguration configuration,
                        IEditedResourceProvider resourceProvider, Runnable afterSetDocument) {
    this.document = document;
    this.viewer = viewer;
    this.configuration = configuration;
    this.resourceProvider = resourceProvider;
    this.afterSetDocument = afterSetDocument;
  }

  public XtextDocument getDocument() {
    return document;
  }

  public XtextSourceViewer getViewer() {
    return viewer;
  }

  public XtextSourceViewerConfiguration getConfiguration() {
    return configuration;
  }

  public EmbeddedEditorModelAccess createPartialEditor() {
    return createPartialEditor("", "", "", false);
  }

  public EmbeddedEditorModelAccess createPartialEditor(String prefix, String editablePart, String suffix,
                                                       boolean insertLineBreaks) {
    document.setInput(resourceProvider.createResource());
    EmbeddedEditorModelAccess access = new EmbeddedEditorModelAccess(viewer, document, insertLineBreaks);
    viewer.setDocument(document, new AnnotationModel());
    access.updateModel(prefix, editablePart, suffix);
    if (afterSetDocument != null) {
      Runnable run = afterSetDocument;
      afterSetDocument = null;
      run.run();
    }
    return access;
  }
}
