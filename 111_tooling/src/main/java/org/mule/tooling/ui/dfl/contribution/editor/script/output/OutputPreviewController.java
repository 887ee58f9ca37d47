/*
 * Re-runs the output preview of a transformation script when something it depends on changes: the
 * preview toggle, a sample data edit, a finished metadata propagation, or an edit to the script
 * document. handle must be called first with the output editor. It builds the engine callback,
 * registers the three bus listeners and returns their registrations so the caller can remove them.
 * Once the document future completes, it attaches a delayed document listener. Every trigger goes
 * through runPreview, which either schedules the preview job or asks the editor to offer creating
 * the missing sample data; turning the preview off only clears warnings and annotations.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.output;

import com.google.common.collect.Lists;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.SettableFuture;

import java.util.List;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.xtext.ui.editor.model.IXtextDocument;
import org.eclipse.xtext.validation.Issue;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.dfl.ui.DFLExtendedActivator;
import org.mule.tooling.dfl.ui.embedded.editor.DFLEmbeddedEditor;
import org.mule.tooling.messageflow.events.IMetadataPropagationFinishedListener;
import org.mule.tooling.messageflow.events.PropagationEventTypes;
import org.mule.tooling.metadata.sample.IMetadataEventSelector;
import org.mule.tooling.ui.dfl.contribution.editor.script.EditorContext;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.ISampleDataModified;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.ITogglePreviewHandler;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.MessageTransformerEventTypes;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.IMappingModel;
import org.mule.tooling.ui.dfl.contribution.widget.DualCodePreviewContainer;
import org.mule.tooling.ui.widgets.errors.ErrorManager;
import org.mule.tooling.ui.widgets.listener.IdleDocumentEventListener;
import org.mule.tooling.utils.FutureCallbackAdapter;
import org.mule.tooling.utils.eventbus.EventRegistrationHandler;
import org.mule.tooling.weave.engine.output.IDFLEngineCallback;

public class OutputPreviewController {

    /**
     * Completed elsewhere when the script document is ready; it is read with Futures.getUnchecked,
     * which blocks until the future completes.
     */
    private SettableFuture<IXtextDocument> documentRef;
    private EditorContext                  context;
    /**
     * Created lazily on the first run that passes validation, then reused for every later run.
     */
    private DFLPreviewJob                  dflPreviewJob;
    /**
     * Set in handle; runPreview needs it, so no trigger can run before handle.
     */
    private IDFLEngineCallback             callback;
    private IMappingModel                  transformerModel;
    private DualCodePreviewContainer       dualContainer;
    private ErrorManager<Document, Issue>  errorManager;
    private SampleDataValidator            sampleDataValidator;
    /**
     * Set in handle and used by runPreview to show the create-sample-data link.
     */
    private OutputPreviewEditor            editor;

    public OutputPreviewController(EditorContext context, SettableFuture<IXtextDocument> documentRef, IMappingModel transformerHandler,
                                   DualCodePreviewContainer dualContainer, ErrorManager<Document, Issue> errorManager,
                                   SampleDataValidator sampleDataValidator) {
        this.context = context;
        this.documentRef = documentRef;
        this.dualContainer = dualContainer;
        this.transformerModel = transformerHandler;
        this.errorManager = errorManager;
        this.sampleDataValidator = sampleDataValidator;
    }

    /**
     * The returned registrations are the caller's to dispose; the document listener is instead
     * removed when the editor is disposed.
     */
    public List<EventRegistrationHandler> handle(OutputPreviewEditor editor, DFLEmbeddedEditor transformerEditor) {
        this.editor = editor;
        callback = new DFLEngineResultCallback(editor, transformerEditor, errorManager, context);
        List<EventRegistrationHandler> handlers = Lists.newArrayList();
        // The toggle state is read from the container after the click, so the analytics event
        // records the new state.
        handlers.add(context.getEventBus().registerUIThreadListener(MessageTransformerEventTypes.ON_CLICK_PREVIEW, (ITogglePreviewHandler) () -> {
            boolean previewEnabled = dualContainer.isPreviewEnabled();
            if (previewEnabled) {
                AnalyticsRecordsFactory.single(Events.DW_PREVIEW_ON).track();
            } else {
                AnalyticsRecordsFactory.single(Events.DW_PREVIEW_OFF).track();
            }
            runPreview(callback, previewEnabled);
        }));
        //On sample data modified
        handlers.add(context.getEventBus().registerUIThreadListener(MessageTransformerEventTypes.ON_SAMPLE_DATA_MODIFED,
                                                                    (ISampleDataModified) (kind, content, selector) -> runPreview(callback,
                                                                                                                                  dualContainer
                                                                                                                                          .isPreviewEnabled())));

        // This uses the plugin-wide bus, not the editor context bus, and ignores propagationInfo,
        // so any finished propagation posted there re-runs this preview.
        handlers.add(MuleCorePlugin.getEventBus().registerUIThreadListener(PropagationEventTypes.ON_METADATA_PROPAGATION_FINISHED,
                                                                           (IMetadataPropagationFinishedListener) propagationInfo -> {
                                                                               runPreview(callback, dualContainer.isPreviewEnabled());
                                                                           }));

        // directExecutor runs onSuccess on the thread that completes the future, or at once in
        // this call if the document is already available.
        Futures.addCallback(documentRef, new FutureCallbackAdapter<IXtextDocument>() {

            @Override
            public void onSuccess(IXtextDocument result) {
                // The future is already complete here, so this returns the same document as result
                // without blocking.
                IXtextDocument document = Futures.getUnchecked(OutputPreviewController.this.documentRef);
                // The preference value is passed as the idle delay, so typing does not start a
                // preview for every keystroke.
                long previewDelay = DFLExtendedActivator.getInstance().getPreferenceStore().getLong("dfl.preview.delay");
                IdleDocumentEventListener documentEventListener =
                        new IdleDocumentEventListener(previewDelay,
                                                      new PreviewRunnerDocumentListener(callback),
                                                      editor);
                document.addDocumentListener(documentEventListener);
                // Unhooks the listener so later document edits no longer schedule previews for a
                // disposed editor.
                editor.addDisposeListener((event) -> document.removeDocumentListener(documentEventListener));
                // First preview as soon as the document exists; edits before this point had no
                // listener.
                runPreview(callback, dualContainer.isPreviewEnabled());
            }
        }, MoreExecutors.directExecutor());
        return handlers;
    }

    /**
     * Any exception is logged and not rethrown, so the bus listener or document listener that
     * called this returns normally.
     */
    private void runPreview(IDFLEngineCallback callback, boolean isPreviewEnable) {
        try {
            if (isPreviewEnable) {
                List<IMetadataEventSelector> requiredVariables = fetchRequiredVariables();
                // An empty list counts as fully defined, so a script that references no variables
                // always previews.
                if (sampleDataValidator.areRequiredSampleDataDefined(requiredVariables)) {
                    if (dflPreviewJob == null) {
                        // The job keeps the callback given on the first call; later calls only
                        // reschedule it.
                        dflPreviewJob =
                                new DFLPreviewJob("Running Preview...", callback, documentRef, context.getInputMetadataProvider(),
                                                  transformerModel, context.getProject(), context.getEventBus());
                    }
                    dflPreviewJob.schedule();
                } else {
                    editor.showEmptyPreviewLink(requiredVariables);
                }
            } else {
                callback.clearWarningAndAnnotations();
            }
        } catch (Exception e) {
            MuleCorePlugin.logError("Error running preview", e);
        }
    }

    /**
     * Parses the current document content under a read lock and returns the selectors the script
     * references, or an empty list for an empty resource.
     */
    private List<IMetadataEventSelector> fetchRequiredVariables() {
        ReadVariableReferencesUnitOfWork work = new ReadVariableReferencesUnitOfWork();
        Futures.getUnchecked(documentRef).readOnly(work);
        return work.getReferencedElements();
    }

    /**
     * Bridges document edits to runPreview, reading the toggle state at the time of each change.
     */
    private final class PreviewRunnerDocumentListener implements IDocumentListener {

        private IDFLEngineCallback callback;

        private PreviewRunnerDocumentListener(IDFLEngineCallback callback) {
            this.callback = callback;
        }

        @Override
        public void documentChanged(DocumentEvent event) {
            runPreview(this.callback, dualContainer.isPreviewEnabled());
        }

        /**
         * Only completed changes matter for the preview, so nothing is done beforehand.
         */
        @Override
        public void documentAboutToBeChanged(DocumentEvent event) {
        }
    }
}
