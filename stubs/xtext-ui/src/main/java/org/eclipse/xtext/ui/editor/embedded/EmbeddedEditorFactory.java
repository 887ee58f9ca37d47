// Stand-in for Xtext UI's org.eclipse.xtext.ui.editor.embedded.EmbeddedEditorFactory: builds embedded editors of the
// injector's language through its bound Builder.
package org.eclipse.xtext.ui.editor.embedded;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.ICharacterPairMatcher;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.text.undo.DocumentUndoManagerRegistry;
import org.eclipse.text.undo.IDocumentUndoManager;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.DefaultMarkerAnnotationAccess;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;
import org.eclipse.xtext.ui.editor.XtextSourceViewer;
import org.eclipse.xtext.ui.editor.XtextSourceViewerConfiguration;
import org.eclipse.xtext.ui.editor.model.XtextDocument;
import org.eclipse.xtext.ui.editor.preferences.IPreferenceStoreAccess;
import org.eclipse.xtext.ui.editor.quickfix.IssueResolutionProvider;
import org.eclipse.xtext.ui.editor.syntaxcoloring.HighlightingHelper;
import org.eclipse.xtext.ui.editor.validation.IValidationIssueProcessor;
import org.eclipse.xtext.ui.editor.validation.XtextAnnotation;
import org.eclipse.xtext.validation.IResourceValidator;

import com.google.inject.Inject;
import com.google.inject.Provider;

public class EmbeddedEditorFactory {

  @Inject
  private Provider<Builder> builderProvider;

  public Builder newEditor(IEditedResourceProvider resourceProvider) {
    Builder builder = builderProvider.get();
    builder.resourceProvider = resourceProvider;
    return builder;
  }

  public static class Builder {

    @Inject
    protected XtextSourceViewer.Factory sourceViewerFactory;
    @Inject
    protected Provider<XtextSourceViewerConfiguration> sourceViewerConfigurationProvider;
    @Inject
    protected Provider<XtextDocument> documentProvider;
    @Inject
    protected Provider<IDocumentPartitioner> documentPartitionerProvider;
    @Inject
    protected IPreferenceStoreAccess preferenceStoreAccess;
    @Inject
    protected HighlightingHelper highlightingHelper;
    @Inject
    protected IResourceValidator resourceValidator;
    @Inject(optional = true)
    protected IssueResolutionProvider issueResolutionProvider;
    @Inject(optional = true)
    protected ICharacterPairMatcher characterPairMatcher;
    @Inject
    protected EmbeddedEditorActions.Factory actionFactory;

    protected IEditedResourceProvider resourceProvider;
    protected IValidationIssueProcessor issueProcessor;
    protected Boolean readonly;
    protected String[] annotationTypes = new String[0];
    protected boolean editorBuild;

    public Builder showErrorAndWarningAnnotations() {
      annotationTypes = new String[] {XtextAnnotation.ERROR_TYPE, XtextAnnotation.WARNING_TYPE};
      return this;
    }

    public Builder showAnnotations(String... annotationTypes) {
      this.annotationTypes = annotationTypes;
      return this;
    }

    /**
     * Real Xtext adds a line number column to the ruler when the editor is built. This stub
     * records nothing, so the call has no effect.
     */
    public Builder showLineNumbers() {
      return this;
    }

    public Builder readOnly() {
      readonly = Boolean.TRUE;
      return this;
    }

    public Builder processIssuesBy(IValidationIssueProcessor issueProcessor) {
      this.issueProcessor = issueProcessor;
      return this;
    }

    public EmbeddedEditor withParent(Composite parent) {
      // Real Xtext builds the document, viewer, rulers and actions inside the given composite
      // here. This stub always throws, so each language must bind a Builder that overrides this
      // method.
      throw new UnsupportedOperationException("the language binds its own Builder");
    }

    protected EmbeddedEditorActions initializeActions(XtextSourceViewer viewer) {
      return actionFactory.createActions(viewer);
    }

    /**
     * Once the document is set: the annotation column of the shown annotation types and a narrow spacer after it
     * go on the ruler, and undo and redo follow the document's undo history.
     */
    protected void afterCreatePartialEditor(XtextSourceViewer viewer, XtextDocument document,
                                            CompositeRuler annotationRuler, EmbeddedEditorActions actions) {
      if (annotationRuler != null) {
        AnnotationRulerColumn annotations =
            new AnnotationRulerColumn(viewer.getAnnotationModel(), 16, new DefaultMarkerAnnotationAccess());
        for (String type : annotationTypes) {
          annotations.addAnnotationType(type);
        }
        annotationRuler.addDecorator(0, annotations);
        annotationRuler.addDecorator(1, new AnnotationRulerColumn(viewer.getAnnotationModel(), 2));
      }
      installUndoRedoSupport(viewer, document, actions);
    }

    protected OperationHistoryListener installUndoRedoSupport(SourceViewer viewer, IDocument document,
                                                              EmbeddedEditorActions actions) {
      IDocumentUndoManager undoManager = DocumentUndoManagerRegistry.getDocumentUndoManager(document);
      if (undoManager == null) {
        DocumentUndoManagerRegistry.connect(document);
        undoManager = DocumentUndoManagerRegistry.getDocumentUndoManager(document);
      }
      IUndoContext context = undoManager.getUndoContext();
      IOperationHistory history = PlatformUI.getWorkbench().getOperationSupport().getOperationHistory();
      OperationHistoryListener listener = new OperationHistoryListener(context, () -> {
        actions.updateAction(ITextEditorActionConstants.UNDO);
        actions.updateAction(ITextEditorActionConstants.REDO);
      });
      history.addOperationHistoryListener(listener);
      return listener;
    }
  }
}
