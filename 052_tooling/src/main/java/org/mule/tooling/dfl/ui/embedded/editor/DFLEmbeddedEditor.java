/*
 * Wraps an Xtext embedded editor for DFL text and adds a selection range manager, a model-access
 * handle kept for callers, and a check for whether the document has changed. createPartialEditor
 * records the document's modification stamp, and isDocumentModified compares the current stamp
 * against it, moving the baseline each time it reports a change. haveErrors reads error state from
 * the viewer's annotation model instead of running validation again. Subclasses supply action
 * lookup and dispose-listener cleanup.
 */
package org.mule.tooling.dfl.ui.embedded.editor;

import java.util.Iterator;
import java.util.Optional;

import org.eclipse.jface.action.IAction;
import org.eclipse.xtext.diagnostics.Severity;
import org.eclipse.xtext.ui.editor.XtextSourceViewer;
import org.eclipse.xtext.ui.editor.XtextSourceViewerConfiguration;
import org.eclipse.xtext.ui.editor.embedded.EmbeddedEditor;
import org.eclipse.xtext.ui.editor.embedded.EmbeddedEditorModelAccess;
import org.eclipse.xtext.ui.editor.embedded.IEditedResourceProvider;
import org.eclipse.xtext.ui.editor.model.XtextDocument;
import org.eclipse.xtext.ui.editor.validation.XtextAnnotation;
import org.mule.tooling.dfl.ui.datasense.SelectionRangeManager;

@SuppressWarnings("restriction")
public abstract class DFLEmbeddedEditor extends EmbeddedEditor {

    /**
     * Set only through setEditorModelAccess, so it stays null until a caller stores one.
     */
    private EmbeddedEditorModelAccess editorModelAccess;

    private SelectionRangeManager selectionManager;
    /**
     * Boxed stamp set by createPartialEditor and advanced by isDocumentModified; it is null until
     * createPartialEditor has run.
     */
    private Long lastStampValue;

    public DFLEmbeddedEditor(XtextDocument document, XtextSourceViewer viewer, XtextSourceViewerConfiguration configuration, IEditedResourceProvider resourceProvider,
                             SelectionRangeManager selectionManager, Runnable afterSetDocumet) {
        super(document, viewer, configuration, resourceProvider, afterSetDocumet);
        this.setSelectionManager(selectionManager);
    }

    public abstract void cleanDisposeListener();

    public abstract Optional<IAction> getAction(String actionId);

    public EmbeddedEditorModelAccess getEditorModelAccess() {
        return editorModelAccess;
    }

    public void setEditorModelAccess(EmbeddedEditorModelAccess editorModelAccess) {
        this.editorModelAccess = editorModelAccess;
    }

    public SelectionRangeManager getSelectionManager() {
        return selectionManager;
    }

    public void setSelectionManager(SelectionRangeManager selectionManager) {
        this.selectionManager = selectionManager;
    }


    public void setTextDocument(String textDocument) {
        getDocument().set(textDocument);
    }

    public String getTextDocument() {
        return getDocument().get();
    }

    @Override
    public XtextDocument getDocument() {
        return super.getDocument();
    }

    @Override
    public XtextSourceViewer getViewer() {
        return super.getViewer();
    }

    /**
     * Returns at the first Xtext annotation whose issue has ERROR severity. Warnings, infos and
     * non-Xtext annotations are skipped, and an empty annotation model gives false.
     */
    public boolean haveErrors() {
        Iterator<?> iterator = getViewer().getAnnotationModel().getAnnotationIterator();
        while (iterator.hasNext()) {
            Object object = iterator.next();
            if (object instanceof XtextAnnotation) {
                XtextAnnotation annotation = (XtextAnnotation) object;
                if (Severity.ERROR.equals(annotation.getIssue().getSeverity())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public EmbeddedEditorModelAccess createPartialEditor(String prefix, String editablePart, String suffix, boolean insertLineBreaks) {
        EmbeddedEditorModelAccess eema = super.createPartialEditor(prefix, editablePart, suffix, insertLineBreaks);
        // The stamp is taken after the base call has set up the document, so the content installed
        // here becomes the baseline and is not later reported as an edit.
        lastStampValue = getDocument().getModificationStamp();
        return eema;
    }

    /**
     * createPartialEditor must run first, because the stored stamp is unboxed for this comparison.
     * Each true result moves the baseline, so two calls with no edit between them return true and
     * then false.
     */
    public boolean isDocumentModified() {
        if (lastStampValue == getDocument().getModificationStamp())
            return false;
        lastStampValue = getDocument().getModificationStamp();
        return true;
    }

}
