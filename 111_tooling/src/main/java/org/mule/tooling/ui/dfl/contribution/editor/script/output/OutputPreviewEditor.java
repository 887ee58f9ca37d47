/*
 * Shows the result of a preview in a stack where only one pane is visible at a time: an output
 * viewer for the result's MIME type, a "no preview yet" label, a custom message label, or a link
 * to create missing sample data. Output viewers come from the weave UI module for that content
 * type and are created on first use and cached. The constructor picks the first pane by checking
 * whether every variable the script references already has sample data. The link switches the
 * surrounding editor from source view to mapping view if needed, then asks the input viewer to
 * create samples for the variables last passed to showEmptyPreviewLink.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.output;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.xtext.ui.editor.model.XtextDocument;
import org.mule.tooling.dfl.ui.DFLEditor;
import org.mule.tooling.dfl.ui.module.IOutputViewer;
import org.mule.tooling.dfl.ui.module.IWeaveUIModule;
import org.mule.tooling.dfl.ui.module.WeaveUIModuleManager;
import org.mule.tooling.metadata.sample.IMetadataEventSelector;
import org.mule.tooling.ui.dfl.contribution.editor.script.DataWeaveEditor;
import org.mule.tooling.ui.dfl.contribution.editor.script.EditorContext;
import org.mule.tooling.ui.dfl.contribution.editor.script.ToogleActionType;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.ToggleModeEvent;
import org.mule.tooling.ui.dfl.contribution.editor.script.input.InputViewer;
import org.mule.tooling.utils.Pair;

public class OutputPreviewEditor extends Composite {

    private Composite previewViewerWrapper;

    /**
     * One viewer and its control per MIME type; entries are never removed, so switching back to an
     * earlier output type reuses its control.
     */
    private Map<String, Pair<IOutputViewer, Control>> viewers = new HashMap<>();
    private StackLayout previewWrapperLayout;
    private EditorContext context;
    private InputViewer inputViewer;
    private DataWeaveEditor editor;
    private SampleDataValidator sampleDataValidator;

    private CLabel emptyPreviewMessage;
    private CLabel customPreviewMessage;
    private Composite emptyPreviewCreateSampleData;

    /**
     * The list from the last showEmptyPreviewLink call; the link reads it only when clicked, so it
     * always uses the latest list.
     */
    private List<IMetadataEventSelector> requiredVars;
    private XtextDocument document;

    public OutputPreviewEditor(Composite parent, EditorContext context, InputViewer inputViewer, DataWeaveEditor editor, SampleDataValidator sampleDataValidator, XtextDocument document) {
        super(parent, SWT.NONE);
        this.context = context;
        this.inputViewer = inputViewer;
        this.editor = editor;
        this.sampleDataValidator = sampleDataValidator;
        this.document = document;
        // Two columns: the separator and the wrapper that holds the stacked panes.
        GridLayoutFactory.fillDefaults().numColumns(2).spacing(0, 0).applyTo(this);
        parent.setBackground(DFLEditor.BACKGROUND_COLOR);
        // INHERIT_FORCE makes every child, including viewers added later, draw on the editor
        // background.
        parent.setBackgroundMode(SWT.INHERIT_FORCE);
        // Must come after the fields are assigned, because the first pane choice reads document
        // and sampleDataValidator.
        createControls(this);
    }

    private void createControls(Composite parent) {
        Label separator = new Label(parent, -2);
        // Spans two rows and grabs vertical space so the separator runs the full height beside the
        // wrapper.
        GridDataFactory.fillDefaults().span(1, 2).grab(false, true).applyTo(separator);

        Composite wrapper = new Composite(parent, 0);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(wrapper);
        GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(wrapper);
        previewViewerWrapper = new Composite(wrapper, 0);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(previewViewerWrapper);
        previewWrapperLayout = new StackLayout();
        previewViewerWrapper.setLayout(previewWrapperLayout);

        // Runs after the StackLayout is installed, because every show method sets its topControl.
        clearState();
    }

    public void updateFeedback(String mimeType, String output) {
        // A result can arrive after the editor was closed; returning here avoids touching disposed
        // widgets.
        if (isDisposed()) {
            return;
        }
        if (viewers.containsKey(mimeType)) {
            Pair<IOutputViewer, Control> pair = viewers.get(mimeType);
            show(output, pair);
        } else {
            // First output of this type: a viewer is built in the stack and cached, so later
            // results of the same type only update its input.
            IWeaveUIModule module = WeaveUIModuleManager.getModuleByContentType(mimeType);
            IOutputViewer outputPreviewViewer = module.getOutputPreviewViewer();
            Control editorControl = outputPreviewViewer.createControl(previewViewerWrapper);
            Pair<IOutputViewer, Control> pair = new Pair<>(outputPreviewViewer, editorControl);
            viewers.put(mimeType, pair);
            show(output, pair);
        }
    }

    /**
     * Brings the viewer's control to the top and relays out the stack before handing it the new
     * output.
     */
    private void show(String output, Pair<IOutputViewer, Control> pair) {
        previewWrapperLayout.topControl = pair.getRight();
        previewViewerWrapper.layout();
        pair.getLeft().updateInput(output);
    }

    /**
     * Chooses the starting pane: the plain empty message if all required samples exist, otherwise
     * the create-sample link.
     */
    private void clearState() {
        List<IMetadataEventSelector> requiredVars = fetchRequiredVariables();
        if (sampleDataValidator.areRequiredSampleDataDefined(requiredVars)) {
            showEmptyMessage();
        } else {
            showEmptyPreviewLink(requiredVars);
        }
    }

    /**
     * Runs the reference scan on the document given to the constructor; it does not wait on any
     * future.
     */
    private List<IMetadataEventSelector> fetchRequiredVariables() {
        ReadVariableReferencesUnitOfWork work = new ReadVariableReferencesUnitOfWork();
        document.readOnly(work);
        List<IMetadataEventSelector> variables = work.getReferencedElements();
        return variables;
    }

    /**
     * Stores the list first so a later click on the link sees it, then builds the link pane only
     * once.
     */
    public void showEmptyPreviewLink(List<IMetadataEventSelector> requiredVars) {
        setRequiredVariables(requiredVars);
        if (emptyPreviewCreateSampleData == null) {
            createEmptyPreviewLink();
        }
        this.previewWrapperLayout.topControl = emptyPreviewCreateSampleData;
        if (previewViewerWrapper != null) {
            previewViewerWrapper.layout(true, true);
        }
    }

    private void setRequiredVariables(List<IMetadataEventSelector> requiredVars) {
        this.requiredVars = requiredVars;
    }

    public void showEmptyMessage() {
        if (emptyPreviewMessage == null) {
            createEmptyPreviewMessage();
        }
        this.previewWrapperLayout.topControl = emptyPreviewMessage;
        previewViewerWrapper.layout(true, true);
    }

    /**
     * The label is built once and its text is replaced on each call.
     */
    public void showPreviewMessage(String message) {
        if (customPreviewMessage == null) {
            createCustomPreviewMessage();
        }
        customPreviewMessage.setText(message);
        this.previewWrapperLayout.topControl = customPreviewMessage;
        previewViewerWrapper.layout(true, true);
    }

    private void createEmptyPreviewLink() {
        // The link pane is a child of the stack, so it is one of the panes the StackLayout
        // switches between.
        emptyPreviewCreateSampleData = new Composite(previewViewerWrapper, 0);
        GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).applyTo(emptyPreviewCreateSampleData);
        GridLayoutFactory.fillDefaults().applyTo(emptyPreviewCreateSampleData);

        Link link = new Link(emptyPreviewCreateSampleData, 0);
        GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).applyTo(link);
        link.setForeground(DFLEditor.TITLE_COLOR);
        link.setText("<a>Create required sample data to execute preview</a>");
        link.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Sample creation needs the mapping view, so source view is switched away from
                // before the samples are requested.
                if (editor.getCurrentToogleType().equals(ToogleActionType.SOURCE_VIEW)) {
                    context.getEventBus().fireEvent(new ToggleModeEvent(ToogleActionType.MAPPING_VIEW));
                }
                inputViewer.createSample(getRequiredVariables());
            }
        });
    }

    public List<IMetadataEventSelector> getRequiredVariables() {
        return requiredVars;
    }

    private void createEmptyPreviewMessage() {
        // Built once on first use and kept as a pane of the stack.
        emptyPreviewMessage = new CLabel(previewViewerWrapper, SWT.CENTER);
        emptyPreviewMessage.setText("There is no preview yet to be shown.");
    }

    private void createCustomPreviewMessage() {
        customPreviewMessage = new CLabel(previewViewerWrapper, SWT.CENTER);
    }

}
