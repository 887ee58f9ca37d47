/*
 * Keeps the folding regions of an embedded Xtext editor in step with its text. install adds a
 * document listener that restarts a display timer on every change, so the regions are computed
 * again only after typing has paused for UPDATE_DELAY milliseconds, and it also runs one update
 * straight away. update asks the injected folding region provider for the positions and swaps all
 * of the viewer's projection annotations for new ones in a single call. foldingRegionProvider has
 * to be injected before install, because every update uses it.
 */
package org.mule.tooling.dfl.ui.embedded.editor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.xtext.ui.editor.embedded.EmbeddedEditor;
import org.eclipse.xtext.ui.editor.folding.IFoldingRegionProvider;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;

import com.google.inject.Inject;

/**
 * Keeps the folding regions of an embedded DataWeave editor: once installed, the regions the folding region provider
 * computes replace the viewer's projection annotations, at install and after each pause in typing.
 */
public class DFLEmbeddedEditorFoldingStructureProvider {

    /** Wait after the last change before the regions are computed again. */
    private static final int UPDATE_DELAY = 500;

    /**
     * Set by the injector through field injection.
     */
    @Inject
    private IFoldingRegionProvider foldingRegionProvider;

    public void install(EmbeddedEditor editor, ProjectionViewer viewer) {
        IDocument document = editor.getDocument();
        // The Runnable is created once, because timerExec can only cancel a pending run of the
        // same instance.
        Runnable update = () -> update(viewer);
        document.addDocumentListener(new IDocumentListener() {

            @Override
            public void documentAboutToBeChanged(DocumentEvent event) {
            }

            @Override
            public void documentChanged(DocumentEvent event) {
                Display display = viewer.getControl().getDisplay();
                // -1 cancels any pending run and the next line schedules a new one. For example,
                // changes at 0, 200 and 400 ms give a single update at 900 ms.
                display.timerExec(-1, update);
                display.timerExec(UPDATE_DELAY, update);
            }
        });
        // A run still pending when the control is disposed is cancelled.
        viewer.getControl().addDisposeListener(e -> viewer.getControl().getDisplay().timerExec(-1, update));
        // Computes the first regions without waiting for an edit.
        update(viewer);
    }

    private void update(ProjectionViewer viewer) {
        // update returns early when the control is gone or disposed, or when the document is not
        // an Xtext document, which the provider requires.
        if (viewer.getControl() == null || viewer.getControl().isDisposed() || !(viewer.getDocument() instanceof IXtextDocument)) {
            return;
        }
        ProjectionAnnotationModel model = viewer.getProjectionAnnotationModel();
        // The model is null while projection is not enabled on the viewer.
        if (model == null) {
            return;
        }
        Collection<? extends Position> regions = foldingRegionProvider.getFoldingRegions((IXtextDocument) viewer.getDocument());
        Map<Annotation, Position> additions = new HashMap<>();
        for (Position region : regions) {
            // Each region gets a new annotation, so it starts out expanded after every update.
            additions.put(new ProjectionAnnotation(), region);
        }
        java.util.List<Annotation> deletions = new java.util.ArrayList<>();
        // Collects every current annotation so they can all be removed.
        model.getAnnotationIterator().forEachRemaining(deletions::add);
        // Removes the old annotations and adds the new ones in one call, so the viewer receives a
        // single change.
        model.modifyAnnotations(deletions.toArray(new Annotation[0]), additions, null);
    }
}
