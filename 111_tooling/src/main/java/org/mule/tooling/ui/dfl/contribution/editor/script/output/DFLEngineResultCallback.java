/*
 * Takes the outcome of a script preview run and shows it in two editors: a successful result goes
 * to the output preview editor, and a failure becomes a warning annotation plus a warning issue on
 * the transformer editor. onResult and onException both return early if the transformer editor's
 * control is disposed. Otherwise they clear the warnings and annotations left by earlier runs,
 * using the annotations tracked in previousAnnotations, and then hand the UI work to
 * WidgetUtils.runSilentInAsyncUI. Clearing also checks for a classpath-error annotation and, if
 * one is found, asks for the project to be validated again.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.output;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.texteditor.MarkerAnnotation;
import org.eclipse.xtext.diagnostics.Severity;
import org.eclipse.xtext.ui.editor.XtextSourceViewer;
import org.eclipse.xtext.validation.Issue;
import org.mule.tooling.client.api.DataWeaveExecutionError;
import org.mule.tooling.client.api.DataWeaveExecutionResponse;
import org.mule.tooling.dfl.dFL.OutputDirective;
import org.mule.tooling.dfl.ui.embedded.editor.DFLEmbeddedEditor;
import org.mule.tooling.ui.dfl.contribution.editor.script.EditorContext;
import org.mule.tooling.ui.dfl.contribution.editor.utils.ProjectHelper;
import org.mule.tooling.ui.widgets.errors.ErrorManager;
import org.mule.tooling.ui.widgets.util.WidgetUtils;
import org.mule.tooling.weave.engine.output.IDFLEngineCallback;

public class DFLEngineResultCallback implements IDFLEngineCallback {


    private EditorContext context;
    private ErrorManager<Document, Issue> errorManager;
    private final OutputPreviewEditor editor;
    private DFLEmbeddedEditor messageTransformerEditor;
    /**
     * Holds each annotation that showErrorMarker adds, so that clearWarningAndAnnotations can
     * remove it from the annotation model when the next result or exception arrives.
     */
    private List<Annotation> previousAnnotations = new ArrayList<>();

    public DFLEngineResultCallback(OutputPreviewEditor editor, DFLEmbeddedEditor transformerEditor, ErrorManager<Document, Issue> errorManager, EditorContext context) {
        this.editor = editor;
        this.errorManager = errorManager;
        this.messageTransformerEditor = transformerEditor;
        this.context = context;
    }


    /**
     * Success path: removes old warnings, then every non-marker annotation, and then passes the
     * output directive's mime type and the result text to the preview editor. For example, an
     * "application/json" directive gives updateFeedback("application/json", result).
     */
    public void onResult(Optional<OutputDirective> outputDirective, String result) {
        if (isEditorDisposed(messageTransformerEditor)) {
            return;
        }
        clearWarningAndAnnotations();
        // Only runs on success, so a good run also removes transient annotations that this class
        // did not add; onException leaves those in place.
        clearAllAnnotations();
        WidgetUtils.runSilentInAsyncUI(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                String mimeType = outputDirective.get().getMimeType();

                editor.updateFeedback(mimeType, result);

                return null;
            }
        }, null);
    }

    /**
     * The viewer, annotation model and document all sit behind this SWT control, so each callback
     * checks it first and does nothing once the editor is closed.
     */
    private boolean isEditorDisposed(DFLEmbeddedEditor dflEditor) {
        return dflEditor.getViewer().getControl().isDisposed();
    }

    @Override
    public void onException(Optional<OutputDirective> outputDirective, DataWeaveExecutionResponse previewResult) {
        if (isEditorDisposed(messageTransformerEditor)) {
            return;
        }
        clearWarningAndAnnotations();
        // The marker is added later, on the UI thread, after the synchronous clearing above has
        // already finished.
        WidgetUtils.runSilentInAsyncUI(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (!previewResult.isSuccess()) {
                    showErrorMarker(previewResult);
                }
                return null;
            }

            // Reads only the first error in the response. Offset and length stay 0 when the error
            // has no start index, giving an empty range at the start of the document. For example,
            // start 10 and end 15 give Position(10, 5).
            private void showErrorMarker(DataWeaveExecutionResponse previewResult) {
                int offset = 0;
                int length = 0;
            
                DataWeaveExecutionError error = previewResult.getErrors().get(0);
            
                Optional<Integer> startIndex = error.getStartIndex();
                if(startIndex.isPresent()) {
                    Optional<Integer> endIndex = error.getEndIndex();
                    offset = startIndex.get();
                    length = endIndex.get() - startIndex.get();
                }
            
                // Falls back to a generic text when the engine error has no message.
                final String message = error.getMessage().orElse("Failed to execute script.");
                
                // Uses the Xtext warning annotation type and is not persistent (false), so it
                // exists only in the annotation model.
                Annotation annotation = new Annotation("org.eclipse.xtext.ui.editor.warning", false, message);
                
                // Checked again because this runs asynchronously and the editor may have been
                // closed since onException checked it.
                if (!isEditorDisposed(messageTransformerEditor)) {
                    messageTransformerEditor.getViewer().getAnnotationModel().addAnnotation(annotation, new Position(offset, (int) length));
                    previousAnnotations.add(annotation);
                    // The issue is added with WARNING severity, which is exactly what the
                    // deleteAll filter in clearWarningAndAnnotations matches, so the next run
                    // removes it.
                    errorManager.addIssue(messageTransformerEditor.getDocument(), createWarningIssue(offset, length, message));
                }
            }

            // Builds an in-memory Issue whose offset, length and message match the annotation
            // added next to it.
            private Issue createWarningIssue(int offset, int length, String message) {
                Issue.IssueImpl issue = new Issue.IssueImpl();
                // Set the message of the issue.
                issue.setMessage(message);
                // Set the length of the issue (how many characters in the code does it span across). 
                issue.setLength(length);
                // Set the offset of the issue (where the issue starts as an offset value).
                issue.setOffset(offset);
                // Set the severity of the issue.
                issue.setSeverity(Severity.WARNING);
                return issue;
            }
        }, null);
    }


    @Override
    public synchronized void clearWarningAndAnnotations() {
        this.errorManager.deleteAll(messageTransformerEditor.getDocument(), input -> Severity.WARNING.equals(input.getSeverity()));

        for (Annotation previousAnnotation : previousAnnotations) {
            XtextSourceViewer xtextSourceViewer = messageTransformerEditor.getViewer();
            IAnnotationModel annotationModel = xtextSourceViewer.getAnnotationModel();
            if (annotationModel != null) {
                annotationModel.removeAnnotation(previousAnnotation);
            }
        }
        validateProjectIfNecessary();
    }

    /**
     * Keeps MarkerAnnotation instances, which are backed by resource markers, and removes
     * everything else. Candidates are collected first and removed afterwards, so the model does
     * not change while its iterator is in use.
     */
    private void clearAllAnnotations() {
        IAnnotationModel annotationModel = messageTransformerEditor.getViewer().getAnnotationModel();
        Iterator<Annotation> annotationIterator = annotationModel.getAnnotationIterator();
        List<Annotation> toBeRemoved = new ArrayList<>();

        while (annotationIterator.hasNext()) {
            final Annotation annotation = annotationIterator.next();
            if (!(annotation instanceof MarkerAnnotation)) {
                toBeRemoved.add(annotation);
            }
        }

        for (final Annotation annotation : toBeRemoved) {
            annotationModel.removeAnnotation(annotation);
        }
    }

    /**
     * Searches the non-marker annotations for the exact classpath error text. Each match calls
     * ProjectHelper.validateProject on the context's project, so two matching annotations trigger
     * two validations.
     */
    private void validateProjectIfNecessary() {
        IAnnotationModel annotationModel = messageTransformerEditor.getViewer().getAnnotationModel();
        if (annotationModel != null) {
            final Iterator<Annotation> annotationIterator = annotationModel.getAnnotationIterator();
            final List<Annotation> currentAnnotations = new ArrayList<>();

            while (annotationIterator.hasNext()) {
                final Annotation annotation = annotationIterator.next();
                if (!(annotation instanceof MarkerAnnotation)) {
                    currentAnnotations.add(annotation);
                }
            }
            for (Annotation annotation : currentAnnotations) {
                if ("There are errors in the current classpath".equals(annotation.getText())) {
                    ProjectHelper.validateProject(context.getProject());
                }

            }
        }
    }

    /**
     * Sends a plain message to the preview editor on the UI thread, without touching annotations
     * or issues.
     */
    public void showPreviewMessage(String message) {
        WidgetUtils.runSilentInAsyncUI(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                editor.showPreviewMessage(message);
                return null;
            }
        }, null);
    }
}
