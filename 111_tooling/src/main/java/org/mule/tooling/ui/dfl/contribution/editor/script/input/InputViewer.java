/*
 * Shows the input side of a script editor as a folder of bottom tabs: a fixed first "Context" tab
 * holding a filterable, draggable metadata tree, followed by one closable tab per sample file that
 * the project's sample service holds for the payload, each variable and the attributes. Tabs are
 * rebuilt from the input metadata provider on refresh and are tracked in a map keyed by selector
 * id, which is also the tab's text. Creating, importing, editing and closing samples all go
 * through the sample service and then announce the change on the context's event bus. Binary
 * formats get a value tree fed by live-data events, while text formats get a source editor that
 * writes edits back to the file.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script.input;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.util.Geometry;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.ToolBar;
import org.mule.metadata.api.builder.ArrayTypeBuilder;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.ObjectTypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.tooling.client.metadata.MetadataEvent;
import org.mule.tooling.client.metadata.MetadataFactory;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.io.IMuleResources;
import org.mule.tooling.core.io.MuleResourceUtils;
import org.mule.tooling.core.utils.CoreUtils;
import org.mule.tooling.dfl.ui.DFLEditor;
import org.mule.tooling.dfl.ui.graphical.WeaveUIConstants;
import org.mule.tooling.dfl.ui.input.DFLStudioFilteredTree;
import org.mule.tooling.dfl.ui.module.DataWeaveValueUITree;
import org.mule.tooling.dfl.ui.module.IWeaveUIModule;
import org.mule.tooling.dfl.ui.module.PreviewFactory;
import org.mule.tooling.dfl.ui.module.WeaveUIModuleManager;
import org.mule.tooling.dfl.ui.scafflod.WeaveMetadataTypeScaffoldingService;
import org.mule.tooling.dfl.ui.utils.ImagesHelper;
import org.mule.tooling.dfl.ui.utils.ResourcesHelper;
import org.mule.tooling.metadata.sample.AttributesEventSelector;
import org.mule.tooling.metadata.sample.IMetadataEventSelector;
import org.mule.tooling.metadata.sample.MetadataSampleService;
import org.mule.tooling.metadata.sample.PayloadEventSelector;
import org.mule.tooling.metadata.sample.VariableEventSelector;
import org.mule.tooling.ui.dfl.contribution.editor.graphical.InputTreeDragSource;
import org.mule.tooling.ui.dfl.contribution.editor.script.EditorContext;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.IInputLiveDataUpdated;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.MessageTransformerEventTypes;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.SampleDataModifiedEvent;
import org.mule.tooling.ui.dfl.contribution.editor.script.event.SampleDataOpenedEvent;
import org.mule.tooling.ui.dfl.contribution.editor.script.output.SampleDataValidator;
import org.mule.tooling.ui.modules.core.metadata.MetadataTypeHelper;
import org.mule.tooling.ui.widgets.action.DisposableAction;
import org.mule.tooling.ui.widgets.dialog.SimpleEditorDialog;
import org.mule.tooling.ui.widgets.listener.IdleDocumentEventListener;
import org.mule.tooling.ui.widgets.search.LimitedLevelPatternFilter;
import org.mule.tooling.ui.widgets.toolbar.LabelControlContribution;
import org.mule.tooling.ui.widgets.tree.StudioFilteredTree;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeContentProvider;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeLabelProvider;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.mule.tooling.ui.widgets.util.WidgetUtils;
import org.mule.tooling.utils.ObjectHolder;
import org.mule.tooling.utils.SilentRunner;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventRegistrationHandler;

/**
 * Composite that owns the input tab folder and keeps the map of open sample tabs in step with the
 * tabs actually shown.
 */
public class InputViewer extends Composite {

    /**
     * Supplies the node, project, event bus and input metadata provider used by every sample
     * operation here.
     */
    private EditorContext context;

    private StudioFilteredTree inputMetadataTree;

    private CTabFolder inputTabsFolder;

    /**
     * Maps a selector id to its open sample tab; the id is also the tab text, which the close
     * handler uses to find the entry again.
     */
    private Map<String, InputTabContext> tabsCache = new HashMap<>();

    /**
     * The constructor builds all controls, and that ends with a first refresh, so sample tabs
     * already exist when it returns.
     */
    public InputViewer(Composite parent, EditorContext context) {
        super(parent, SWT.NONE);
        this.context = context;

        setBackground(WeaveUIConstants.WHITE);

        // Creating controls
        createControls(this);

    }

    /**
     * The tab map is cleared only after the widget tree has been disposed.
     */
    @Override
    public void dispose() {
        super.dispose();
        tabsCache.clear();
        tabsCache = null;
    }

    /**
     * Gives the viewer and an inner wrapper a filling grid layout so the tab folder stretches to
     * all available space.
     */
    private void createControls(Composite parent) {
        GridLayoutFactory.fillDefaults().applyTo(parent);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);

        final Composite outerWrapper = new Composite(parent, SWT.NONE);

        GridLayoutFactory.fillDefaults().applyTo(outerWrapper);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(outerWrapper);
        outerWrapper.setBackground(WeaveUIConstants.WHITE);

        createTabWrapper(outerWrapper);
    }

    /**
     * Builds the tab folder, with the tabs placed at the bottom, and then the Context tab, which
     * is always the item at index 0.
     */
    private void createTabWrapper(Composite parent) {
        final Composite wrapper = new Composite(parent, SWT.NONE);
        wrapper.setBackground(WeaveUIConstants.WHITE);
        GridLayoutFactory.fillDefaults().applyTo(wrapper);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(wrapper);

        inputTabsFolder = new CTabFolder(wrapper, SWT.BOTTOM);
        inputTabsFolder.setBackground(WeaveUIConstants.WHITE);
        inputTabsFolder.setSelectionBackground(WeaveUIConstants.WHITE);
        GridLayoutFactory.fillDefaults().applyTo(inputTabsFolder);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(inputTabsFolder);

        // This first tab has no close style, so the user can never close it, and
        // disposeSecondaryTabs keeps it.
        final CTabItem tree = new CTabItem(inputTabsFolder, SWT.NONE);
        tree.setText("Context");

        Composite treeWrapper = new Composite(inputTabsFolder, SWT.NONE);
        treeWrapper.setBackground(WeaveUIConstants.WHITE);
        GridLayoutFactory.fillDefaults().applyTo(treeWrapper);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(treeWrapper);

        final Rectangle margins = Geometry.createDiffRectangle(10, 10, 5, 10);
        // Wraps the metadata viewer in a filtered tree with a limited-level pattern filter and the
        // given margins.
        setInputMetadataTree(new DFLStudioFilteredTree(treeWrapper, SWT.V_SCROLL | SWT.H_SCROLL, new LimitedLevelPatternFilter(8), margins));
        GridDataFactory.fillDefaults().grab(true, true).applyTo(getInputMetadataTree());
        getInputMetadataTree().getViewer().getTree().setBackground(WeaveUIConstants.WHITE);
        // Hash lookup lets the viewer find tree items by element quickly.
        getInputMetadataTree().getViewer().setUseHashlookup(true);

        configureTreeProviders(getInputMetadataTree().getViewer());

        final DragSourceListener dragListener = new InputTreeDragSource(getInputMetadataTree().getViewer());
        // Lets the user drag tree nodes out as a local selection, for copy or move, and
        // InputTreeDragSource handles the dragged data.
        getInputMetadataTree().getViewer().addDragSupport(DND.DROP_COPY | DND.DROP_MOVE, new Transfer[] {LocalSelectionTransfer.getTransfer()}, dragListener);

        tree.setControl(treeWrapper);

        // The close listener must be added before refresh creates closable tabs, so that every
        // close goes through the confirmation dialog.
        addCloseTabHandler();

        refresh();
    }

    /**
     * Asks before closing a sample tab. The buttons map to results 0 Cancel, 1 Delete and 2 Keep,
     * and Keep is the default.
     */
    private void addCloseTabHandler() {
        inputTabsFolder.addCTabFolder2Listener(new CTabFolder2Adapter() {
            public void close(CTabFolderEvent event) {
                MessageDialog dialog = new MessageDialog(Display.getDefault().getActiveShell(), "Close Sample Data", null, "Do you want to delete your sample data", MessageDialog.QUESTION_WITH_CANCEL, new String[] {"Cancel", "Close tab and Delete file", "Close tab and Keep file"}, 2);
                int choice = dialog.open();
                // Any result above 0 closes the tab. Result 1 also deletes the sample file through
                // the service, while result 2 keeps the file and only drops the tab.
                if (choice > 0) {
                    CTabItem tabItem = (CTabItem) event.item;
                    String partId = tabItem.getText();
                    InputTabContext inputTabContext = tabsCache.get(partId);
                    if (inputTabContext != null) {
                        IMetadataEventSelector metadataSelector = inputTabContext.getMetadataSelector();
                        if (choice == 1) {
                            getSampleService().deleteSample(context.getNode(), metadataSelector);
                        }
                        // The map entry is removed and a DELETED event is fired even when the file
                        // is kept, so listeners learn that the sample is no longer open, and no
                        // content is sent.
                        tabsCache.remove(partId);
                        context.getEventBus().fireEvent(new SampleDataModifiedEvent(SampleDataModifiedEvent.SampleDataModificationType.DELETED, null, metadataSelector));
                    }
                } else {
                    // Cancelling, or any non-positive result, vetoes the close, so the tab and its
                    // map entry stay.
                    event.doit = false;
                }
            }
        });
    }

    private void configureTreeProviders(final TreeViewer viewer) {
        viewer.setLabelProvider(new GraphicalTreeLabelProvider());
        viewer.setContentProvider(new GraphicalTreeContentProvider());
    }

    /**
     * Rebuilds the sample tabs and then selects the Context tab, whatever createInputTabs has just
     * restored.
     */
    public void refresh() {
        createInputTabs();
        inputTabsFolder.setSelection(0);
    }

    /**
     * Recreates the sample tabs from current metadata in a fixed order: payload, then each
     * variable in field order, then attributes. Only selectors that already have a sample file get
     * a tab.
     */
    private void createInputTabs() {
        // The selection index is saved before the tabs are torn down, so it can be restored
        // afterwards when it still falls within the new tab count.
        int index = inputTabsFolder.getSelectionIndex();
        // Removing items but the first one
        disposeSecondaryTabs();
        // The map is cleared together with the disposed tabs, so openEditorIfSamplePresent does
        // not skip any selector during this rebuild.
        tabsCache.clear();
        MetadataEvent metadata = context.getInputMetadataProvider().getMetadata();

        PayloadEventSelector payloadEventSelector = new PayloadEventSelector();
        MetadataType payload = payloadEventSelector.select(metadata).get();
        openEditorIfSamplePresent(payloadEventSelector, payload);

        for (ObjectFieldType metaDataField : metadata.getVariables().getFields()) {
            // Each variable's selector is keyed by the local part of its field name.
            final String variableName = metaDataField.getKey().getName().getLocalPart();
            final VariableEventSelector variableEventSelector = new VariableEventSelector(variableName);
            MetadataType variable = variableEventSelector.select(metadata).get();
            openEditorIfSamplePresent(variableEventSelector, variable);
        }

        AttributesEventSelector attributesEventSelector = new AttributesEventSelector();
        MetadataType attributes = attributesEventSelector.select(metadata).get();
        openEditorIfSamplePresent(attributesEventSelector, attributes);
        inputTabsFolder.update();

        // For example, if tab 3 was selected and only 2 sample tabs come back, the count is 3, so
        // 3 is out of range and the Context tab is selected instead.
        if (index < inputTabsFolder.getItemCount()) {
            inputTabsFolder.setSelection(index);
        } else {
            inputTabsFolder.setSelection(0);
        }

    }

    /**
     * Disposes tabs from the last one down to index 1, leaving the Context tab. With 4 items it
     * disposes items 3, 2 and 1, and walking backwards keeps the remaining indices valid while
     * items are removed.
     */
    private void disposeSecondaryTabs() {
        for (int items = inputTabsFolder.getItemCount() - 1; items > 0; items--) {
            inputTabsFolder.getItem(items).dispose();
        }
    }

    /**
     * Skips any selector that already has a tab, so the same id never gets two tabs, for example
     * when createSample runs for a sample that is already open.
     */
    private void openEditorIfSamplePresent(IMetadataEventSelector selector, MetadataType metadataType) {
        if (!tabsCache.containsKey(selector.getId())) {
            appendTabIfSampleFileIsInCache(selector, metadataType);
        }
    }

    /**
     * A tab is added only if the sample service reports a file for this node and selector;
     * otherwise nothing happens.
     */
    private void appendTabIfSampleFileIsInCache(IMetadataEventSelector selector, MetadataType metadataType) {
        Optional<IFile> sampleFile = getSampleService().getSampleFile(context.getNode(), selector);
        if (sampleFile.isPresent()) {
            appendTabWithSampleDataToEditor(sampleFile.get(), selector, metadataType);
        }
    }

    /**
     * Builds a sample tab: a toolbar row above an editor suited to the format, then the tab
     * itself, then the map entry, and finally an opened event carrying the file bytes.
     */
    private void appendTabWithSampleDataToEditor(final IFile file, final IMetadataEventSelector selector, final MetadataType metaDataModel) {
        Composite container = new Composite(inputTabsFolder, SWT.NONE);
        container.setBackground(WeaveUIConstants.WHITE);
        GridLayoutFactory.fillDefaults().applyTo(container);
        GridDataFactory.fillDefaults().applyTo(container);

        final Composite toolbarContainer = new Composite(container, 8);
        GridLayoutFactory.fillDefaults().extendedMargins(0, 0, 5, 0).applyTo(toolbarContainer);
        GridDataFactory.fillDefaults().hint(4, 36).grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(toolbarContainer);
        toolbarContainer.setBackground(WeaveUIConstants.WHITE);

        final ToolBar toolbarControl = new ToolBar(toolbarContainer, SWT.NO_FOCUS);
        final ToolBarManager toolBar = new ToolBarManager(toolbarControl);

        GridLayoutFactory.fillDefaults().applyTo(toolbarControl);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(toolbarControl);

        final Composite toolbarSeparator = new Composite(toolbarContainer, SWT.NONE);
        // A strip that is one pixel high and filled with a gray color, drawn under the toolbar as
        // a divider line.
        GridDataFactory.fillDefaults().grab(true, false).hint(4, 1).applyTo(toolbarSeparator);
        toolbarSeparator.setBackground(WeaveUIConstants.ALUMINUM_4);

        GridLayoutFactory.fillDefaults().applyTo(toolbarSeparator);

        // The UI module is chosen from the metadata model, and it decides whether the sample is
        // shown as binary data or as editable text.
        final IWeaveUIModule uiModule = WeaveUIModuleManager.getModuleByMetaDataModel(metaDataModel);
        createSampleDataEditor(uiModule, container, toolBar, file, selector, metaDataModel);
        // The tab is created after its content, and its text is the selector id, which is the key
        // the close handler later uses.
        CTabItem sampleDataTab = new CTabItem(inputTabsFolder, SWT.CLOSE);
        sampleDataTab.setText(selector.getId());
        sampleDataTab.setControl(container);
        tabsCache.put(selector.getId(), new InputTabContext(sampleDataTab, file, selector, metaDataModel));
        try {
            // The whole file is read to send its bytes in the opened event. A read failure is only
            // logged, so the tab stays open but the event is not sent.
            try (InputStream contents = file.getContents()) {
                byte[] content = IOUtils.toByteArray(contents);
                context.getEventBus().fireEvent(new SampleDataOpenedEvent(content, selector));
            }
        } catch (Exception e) {
            MuleCorePlugin.logError("Error reading sample file content data for :" + selector.getId(), e);
        }
        // Forces the toolbar to show the import action, separator and label that
        // createSampleDataEditor added.
        toolBar.update(true);
    }

    /**
     * Fills a sample tab's toolbar and editor area. The import action's listeners keep the label
     * and, for text formats, the editor in step with an imported file.
     */
    private void createSampleDataEditor(final IWeaveUIModule uiModule,
                                        final Composite container,
                                        final ToolBarManager toolBar,
                                        final IFile file,
                                        final IMetadataEventSelector selector,
                                        final MetadataType metaDataModel) {

        ImportSampleDataAction importAction = new ImportSampleDataAction(uiModule, selector);
        toolBar.add(importAction);
        toolBar.add(new Separator());
        // The label shows the file name, with a size warning for large files, and uses the full
        // workspace path as its second argument.
        LabelControlContribution label = new LabelControlContribution(computeLabel(file), file.getFullPath().toOSString(), Optional.of(DFLEditor.TITLE_COLOR));
        toolBar.add(label);

        // Registered first, so after an import the label shows the imported file's name and the
        // toolbar is laid out again before the text editor is reloaded.
        importAction.addListener((labelString, content) -> {
            label.setText(labelString);
            toolBar.update(true);
            toolBar.getControl().layout();
        });

        // Binary formats cannot be edited as text, so they get a read-only value tree that is
        // filled from live input data events.
        if (uiModule.isBinaryDataFormat()) {
            final DataWeaveValueUITree dataWeaveValueUITree = new DataWeaveValueUITree(container, 0);
            EventRegistrationHandler registerListener = context.getEventBus().registerUIThreadListener(MessageTransformerEventTypes.ON_INPUT_LIVE_DATA_UPDATED, (IInputLiveDataUpdated) (updatedSelector, value) -> {
                // Every tree receives every live-data event, so only events for this tab's
                // selector id are applied, and a tree that has already been disposed is left
                // alone.
                if (updatedSelector.getId().equals(selector.getId())) {
                    if (!dataWeaveValueUITree.isDisposed()) {
                        dataWeaveValueUITree.content(value);
                    }
                }
            });
            // Unregistering when the tree is disposed stops the bus from calling back into a
            // closed tab.
            dataWeaveValueUITree.addDisposeListener(e -> registerListener.unregister());
            GridDataFactory.fillDefaults().grab(true, true).applyTo(dataWeaveValueUITree);
        } else {
            final SourceViewer inputViewer = PreviewFactory.buildSourceViewer(uiModule, container, null, false, null, null);
            final IDocument inputDocument = PreviewFactory.buildDocument(uiModule);
            // The editor starts with the file's contents read in the default charset; a read
            // failure leaves it empty and is logged.
            fillDocument(inputViewer, inputDocument, file);
            importAction.addListener((labelString, content) -> {
                // After an import the document is replaced with the imported bytes, decoded in the
                // default charset.
                inputDocument.set(new String(content, IMuleResources.DEFAULT_CHARSET));
                inputViewer.setDocument(inputDocument);
            });

            // Edits reach InputDocumentListener through an idle wrapper tied to the viewer
            // control, and that listener writes the file and fires MODIFIED.
            inputDocument.addDocumentListener(new IdleDocumentEventListener(new InputDocumentListener(context.getEventBus(), file, inputDocument, selector), inputViewer.getControl()));

            GridDataFactory.fillDefaults().grab(true, true).applyTo(inputViewer.getControl());

            PreviewFactory.configure(uiModule, inputViewer);

        }
    }

    /**
     * Adds a performance warning to the file name when the file is larger than 2048 KB. The size
     * in bytes is divided by 1024 with integer division, so 3,145,728 bytes gives 3072 and shows
     * the warning, while 2,098,175 bytes gives 2048 and does not. If the size cannot be read, only
     * the name is returned.
     */
    private String computeLabel(IFile file) {
        try {
            long fileSizeInKB = EFS.getStore(file.getLocationURI()).fetchInfo().getLength() / 1024;

            return fileSizeInKB > 2048 ? file.getName() + " - Big files (> 2MB) might affect the performance" : file.getName();
        } catch (CoreException e) {
            return file.getName();
        }
    }

    /**
     * Sets the document before attaching it to the viewer, so the viewer shows the loaded text at
     * once.
     */
    private void fillDocument(SourceViewer inputViewer, IDocument inputDocument, IFile file) {
        try {
            String fileReference = MuleResourceUtils.readContentsUsingDefaultCharset(file);
            inputDocument.set(fileReference);
            inputViewer.setDocument(inputDocument);
        } catch (IOException | CoreException e) {
            MuleCorePlugin.logError("Error filling input document", e);
        }
    }

    public StudioFilteredTree getInputMetadataTree() {
        return inputMetadataTree;
    }

    public void setInputMetadataTree(final StudioFilteredTree inputMetadataTree) {
        this.inputMetadataTree = inputMetadataTree;
    }

    /**
     * True only while a tab for this selector id is open in this viewer.
     */
    public boolean containsSampleDataTab(String id) {
        return tabsCache.containsKey(id);
    }

    /**
     * Requires a tab for the id to be open; for an unknown id the map lookup yields null and
     * getTab throws a NullPointerException.
     */
    public void showSampleDataTab(String id) {
        inputTabsFolder.setSelection(tabsCache.get(id).getTab());
    }

    /**
     * Creates samples only for the selectors the validator says are required, and skips any
     * selector whose metadata cannot be selected.
     */
    public void createSample(List<IMetadataEventSelector> list) {
        List<IMetadataEventSelector> requiredSamples = new SampleDataValidator(context).calculateRequiredSamples(list);
        for (IMetadataEventSelector eventSelector : requiredSamples) {
            // Metadata is fetched again on each pass, so each selector is matched against the
            // provider's current metadata.
            MetadataEvent metadata = context.getInputMetadataProvider().getMetadata();
            Optional<MetadataType> selectedMetadata = eventSelector.select(metadata);
            if (selectedMetadata.isPresent()) {
                createSample(selectedMetadata.get(), eventSelector);
            }
        }

    }

    /**
     * Builds a unique file name in the sample folder from the model's id and the first extension
     * of the module registered for the model's sample MIME type.
     */
    public String getSampleFileName(MetadataType model) {
        IFolder sampleDataFolder = getSampleService().getSampleDataFolder();
        String sampleKey = MetadataTypeHelper.getId(model);
        String sampleDataMimeType = WeaveUIModuleManager.getModuleByMetaDataModel(model).getSampleDataMimeType();
        String extension = (String) WeaveUIModuleManager.getModuleByContentType(sampleDataMimeType).getExtensions().get(0);
        return ResourcesHelper.uniqueOSFileName(sampleDataFolder, sampleKey, extension);
    }

    /**
     * Obtains sample content in one of three ways: a sample string already defined for the type, a
     * type the user picks in a dialog when the type is undefined, or content generated for the
     * type. It then stores the content, announces it, and opens and selects its tab.
     */
    public void createSample(MetadataType metadataType, IMetadataEventSelector selector) {
        byte[] content = new byte[] {};
        MetadataType adjustedModel = metadataType;
        Optional<String> definedSampleIf = getSampleService().getDefinedSampleIf(metadataType);
        if (definedSampleIf.isPresent()) {
            content = definedSampleIf.get().getBytes(IMuleResources.DEFAULT_CHARSET);
        } else {
            // An undefined type has no shape to generate from, so the user chooses a format and a
            // fixed mock model stands in for it.
            if (MetadataFactory.isUndefined(metadataType)) {
                SampleDataTypeSelectorController controller = new SampleDataTypeSelectorController();
                SimpleEditorDialog<SampleDataTypeSelectorEditor> dialog = WidgetUtils.createSimpleEditorDialog(SampleDataTypeSelectorEditor.class, controller);
                dialog.setSize(350, 150);
                int dialogResult = dialog.open();
                // Result 0 means the dialog was confirmed; any other result returns at once, so no
                // file is written and no event is fired.
                if (dialogResult == 0) {
                    adjustedModel = new MockMetadataModelProvider().getModel(controller.getResult());
                    content = createSample(adjustedModel);
                } else {
                    return;
                }
            } else {
                content = createSample(metadataType);
            }
        }

        // The file name comes from the adjusted model, so for an undefined type the extension
        // matches the format the user chose.
        MetadataSampleService.SampleStatus status = getSampleService().setSample(context.getNode(), selector, getSampleFileName(adjustedModel), content);
        // A CREATED status from the service becomes a CREATED event, and every other status
        // becomes MODIFIED.
        SampleDataModifiedEvent.SampleDataModificationType modification = (status == MetadataSampleService.SampleStatus.CREATED) ? SampleDataModifiedEvent.SampleDataModificationType.CREATED : SampleDataModifiedEvent.SampleDataModificationType.MODIFIED;
        context.getEventBus().fireEvent(new SampleDataModifiedEvent(modification, content, selector));

        // If the tab was already open it is left as it is; either way, showSampleDataTab can then
        // find the id in the map.
        openEditorIfSamplePresent(selector, adjustedModel);
        showSampleDataTab(selector.getId());
    }

    /**
     * Generates sample bytes for the type inside a modal progress dialog. The work runs forked and
     * cannot be cancelled, and the result comes back through a holder because the lambda cannot
     * assign to a local variable.
     */
    private byte[] createSample(MetadataType metadataType) {
        ObjectHolder<byte[]> contentHolder = new ObjectHolder<>();
        IRunnableWithProgress op = (monitor) -> {
            WeaveMetadataTypeScaffoldingService service = WeaveMetadataTypeScaffoldingService.getInstance();
            contentHolder.set(service.scaffoldSampleData(context.getProject(), metadataType, monitor));
        };
        // SilentRunner runs the dialog and keeps checked exceptions from reaching the caller.
        SilentRunner.run(() -> {
            ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(WidgetUtils.getShell());
            progressMonitorDialog.run(true, false, op);
        });
        byte[] content = contentHolder.get();
        return content;
    }

    /**
     * Builds a small fixed model for each format so that content can be generated for a sample
     * whose real type is undefined.
     */
    public static class MockMetadataModelProvider {
        public MockMetadataModelProvider() {
        }

        public MetadataType getModel(MetadataFormat metadataFormat) {
            MetadataType model;
            // CSV gets an array of records with name and lastName string fields, because CSV data
            // is row-shaped.
            if (MetadataFormat.CSV.equals(metadataFormat)) {
                ArrayTypeBuilder arrayBuilder = BaseTypeBuilder.create(metadataFormat).arrayType();
                ObjectTypeBuilder builder = new ObjectTypeBuilder(metadataFormat);
                builder.addField().key("name").value(BaseTypeBuilder.create(metadataFormat).stringType());
                builder.addField().key("lastName").value(BaseTypeBuilder.create(metadataFormat).stringType());
                model = arrayBuilder.of(builder.build()).build();
            } else if (MetadataFormat.JSON.equals(metadataFormat)) {
                ObjectTypeBuilder builder = new ObjectTypeBuilder(metadataFormat);
                builder.addField().key("age").value(BaseTypeBuilder.create(metadataFormat).numberType());
                builder.addField().key("name").value(BaseTypeBuilder.create(metadataFormat).stringType());
                model = builder.build();
            } else if (MetadataFormat.XML.equals(metadataFormat)) {
                ObjectTypeBuilder builder = new ObjectTypeBuilder(metadataFormat);
                builder.addField().key("name").value(BaseTypeBuilder.create(metadataFormat).stringType());
                model = builder.build();
            } else if (MetadataFormat.JAVA.equals(metadataFormat)) {
                ObjectTypeBuilder builder = new ObjectTypeBuilder(metadataFormat);
                builder.addField().key("name").value(BaseTypeBuilder.create(metadataFormat).stringType());
                builder.addField().key("age").value(BaseTypeBuilder.create(metadataFormat).numberType());
                builder.addField().key("double").value(BaseTypeBuilder.create(metadataFormat).numberType());
                builder.addField().key("birthday").value(BaseTypeBuilder.create(metadataFormat).dateType());
                model = builder.build();
            } else {
                ObjectTypeBuilder builder = new ObjectTypeBuilder(metadataFormat);
                builder.addField().key("name").value(BaseTypeBuilder.create(metadataFormat).stringType());
                model = builder.build();
            }
            return model;
        }
    }

    /**
     * Toolbar action that replaces a tab's sample with a file the user picks. It stores the file
     * through the sample service, fires a modified event, and then notifies its listeners in the
     * order they were registered.
     */
    private final class ImportSampleDataAction extends DisposableAction {

        private IWeaveUIModule module;
        private IMetadataEventSelector selector;
        /**
         * Each listener gets the imported file's name and its raw bytes.
         */
        private List<BiConsumer<String, byte[]>> listeners;

        public ImportSampleDataAction(final IWeaveUIModule uiModule, IMetadataEventSelector selector) {
            super("Import Sample From File.", ImagesHelper.getImageDescriptor(ThemeUtils.getCurrentTheme().getDflImgFolder() + "import.png"));
            this.module = uiModule;
            this.selector = selector;
            this.listeners = new ArrayList<>();
            setId("RegenerateSampleData");
        }

        public void addListener(BiConsumer<String, byte[]> listener) {
            listeners.add(listener);
        }

        @Override
        public void run() {
            try {
                FileDialog fileDialog = new FileDialog(WidgetUtils.getShell());
                // The file dialog offers only the extensions the module accepts and starts in the
                // project's root folder.
                fileDialog.setFilterExtensions((String[]) module.getExtensions().toArray(new String[] {}));
                String osString = CoreUtils.getProjectRootFile(context.getProject()).getAbsolutePath();
                fileDialog.setFilterPath(osString);
                String filePath = fileDialog.open();
                // A cancelled dialog returns no path, and a blank or missing path makes the action
                // do nothing.
                if (!StringUtils.isBlank(filePath)) {
                    File file = new File(filePath);
                    byte[] content = FileUtils.readFileToByteArray(file);
                    // The sample is stored under the imported file's own name, with its bytes as
                    // read from disk.
                    MetadataSampleService.SampleStatus status = MetadataSampleService.getInstance(context.getProject()).setSample(context.getNode(), selector, file.getName(), content);
                    SampleDataModifiedEvent.SampleDataModificationType modification = (status == MetadataSampleService.SampleStatus.CREATED) ? SampleDataModifiedEvent.SampleDataModificationType.CREATED : SampleDataModifiedEvent.SampleDataModificationType.MODIFIED;
                    context.getEventBus().fireEvent(new SampleDataModifiedEvent(modification, content, selector));
                    for (BiConsumer<String, byte[]> biConsumer : listeners) {
                        biConsumer.accept(file.getName(), content);
                    }

                }
            } catch (Exception e) {
                // Any failure while reading or storing the file is rethrown unchecked, with the
                // cause attached.
                throw new RuntimeException("Error importing sample data", e);
            }
        }

        @Override
        public void dispose() {
            super.dispose();
        }
    }

    /**
     * Writes each edit of a text sample back to its workspace file and announces the new content
     * as MODIFIED.
     */
    private static final class InputDocumentListener implements IDocumentListener {

        private final IDocument inputDocument;
        private IFile file;
        private EventBus bus;
        private IMetadataEventSelector selector;

        private InputDocumentListener(EventBus bus, IFile file, IDocument inputDocument, IMetadataEventSelector selector) {
            this.file = file;
            this.bus = bus;
            this.inputDocument = inputDocument;
            this.selector = selector;
        }

        @Override
        public void documentAboutToBeChanged(DocumentEvent event) {

        }

        @Override
        public void documentChanged(DocumentEvent event) {
            // A failed write or event is passed to SilentRunner, so the editor keeps working.
            SilentRunner.run(() -> {
                // If the sample file was deleted while its tab was open, it is first created
                // empty, because setContents needs an existing file.
                if (!file.exists()) {
                    file.create(new ByteArrayInputStream("".getBytes()), true, new NullProgressMonitor());
                }
                // The file is written in its own charset, while the event below carries the text
                // encoded in the default charset.
                file.setContents(new ByteArrayInputStream(inputDocument.get().getBytes(file.getCharset())), true, true, new NullProgressMonitor());
                byte[] bytes = inputDocument.get().getBytes(IMuleResources.DEFAULT_CHARSET);
                bus.fireEvent(new SampleDataModifiedEvent(SampleDataModifiedEvent.SampleDataModificationType.MODIFIED, bytes, selector));
            });
        }
    }

    /**
     * The service is looked up by project on every call rather than stored.
     */
    private MetadataSampleService getSampleService() {
        return MetadataSampleService.getInstance(context.getProject());
    }

}
