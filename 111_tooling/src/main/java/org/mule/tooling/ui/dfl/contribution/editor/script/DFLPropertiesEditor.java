/*
 * Provides the properties-view editor for transform pattern nodes: it hosts a DataWeave editor and
 * writes changed node properties back through the flow editor's command stack. The host must call
 * setTitleHandler, setEditElement, setMuleProject and setEditor before createControl, because
 * createControl, addActions and doSave read the fields those setters fill. setEditElement
 * snapshots the node's properties and keeps a writable collection that the lazily built mapping
 * model edits. doSave compares the two collections and executes an UpdatePropertiesCommand when
 * they differ or the component is new. onOpen opens the editor for each transformation target, and
 * onClose tears down the editor, mapping model and event bus so the next session starts fresh.
 */
package org.mule.tooling.ui.dfl.contribution.editor.script;

import java.util.List;
import java.util.Optional;

import org.eclipse.gef.commands.CommandStack;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.xtext.ui.editor.model.XtextDocument;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.dfl.ui.DFLEditor;
import org.mule.tooling.dfl.ui.datasense.DwMetadataProvider;
import org.mule.tooling.messageflow.command.UpdatePropertiesCommand;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.editpart.PatternEditPart;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.properties.editor.IPropertiesEditor;
import org.mule.tooling.properties.editor.IPropertiesTitle;
import org.mule.tooling.properties.views.MulePropertiesView;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.IMappingModel;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.ITransformationTarget;
import org.mule.tooling.ui.dfl.contribution.editor.script.model.MessageTransformMappingModel;
import org.mule.tooling.ui.modules.core.metadata.IPropagationInfoProvider;
import org.mule.tooling.ui.modules.core.metadata.definition.MessageRowType;
import org.mule.tooling.ui.modules.core.properties.IMessageFlowNodePropertyManager;
import org.mule.tooling.ui.modules.core.properties.IPropertyValueChangeListener;
import org.mule.tooling.ui.widgets.util.ThemeUtils;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventBusHelper;

public class DFLPropertiesEditor  implements IPropertiesEditor<PatternEditPart>
{

    private IMuleProject project;
    /**
     * Shared with the mapping model and the EditorContext built in createControl. onClose replaces
     * it, so listeners from a closed session are not carried into the next one.
     */
    private EventBus eventBus = new EventBus();
    private EventBusHelper eventBusHelper;
    private PatternEditPart element;
    private IPropertiesTitle titleHandler;
    private CommandStack commandStack;
    /**
     * Writable collection edited by the mapping model. doSave compares it with originalProperties
     * to decide whether anything needs saving.
     */
    private PropertyCollection newProperties;
    /**
     * Snapshot read from the node. It serves as the old value of the update command and is re-read
     * after each saved change.
     */
    private IReadOnlyPropertyCollection originalProperties;
    /**
     * Null until createControl runs and again after onClose, which is why doSave checks it before
     * saving the script.
     */
    private volatile DataWeaveEditor editor;
    /**
     * Created lazily by getMessageTransformerHandler and cleared in onClose, so the next session
     * builds a model bound to the new event bus.
     */
    private IMappingModel messageTransformer;


    @Override
    public boolean handles(Object element) {
        // The entity is cast to PatternNode without a check, and its type is matched
        // case-insensitively against a fixed transform type string.
        if (element instanceof PatternEditPart) {
            return ((PatternNode) ((PatternEditPart) element).getEntity()).getType().equalsIgnoreCase("http://www.garletia.org/schema/mule/ee/core/transform");
        }
        return false;
    }

    @Override
    public void setTitleHandler(IPropertiesTitle titleHandler) {
        this.titleHandler = titleHandler;
    }

    @Override
    public void setEditElement(PatternEditPart element) {
        this.element = element;
        // The snapshot must be taken first, because the writable collection on the next line is
        // built from it.
        setOriginalProperties();
        this.newProperties = PropertiesUtils.toWritablePropertyCollection(originalProperties);
    }

    private void setOriginalProperties() {
        this.originalProperties = ((PatternNode) this.element.getEntity()).getProperties();

    }

    @Override
    public void setMuleProject(IMuleProject muleProject) {
        this.project = muleProject;
    }

    @Override
    public Control createControl(Composite parent) {
        // The title handler and edit element must already be set, or these calls fail.
        titleHandler.setTitleMessage(((PatternNode) element.getEntity()).getName());
        titleHandler.setTooltip(((PatternNode) element.getEntity()).getDescription());
        titleHandler.setImage(((PatternNode) element.getEntity()).getDefinition().getIconImage());
        eventBusHelper = new EventBusHelper();
        //Create the editor
        final IPropagationInfoProvider dataSenseInfoProvider = (IPropagationInfoProvider) MulePropertiesView.get().getDataSenseInfoProvider().get();
        final DwMetadataProvider inputMetaDataProvider = DwMetadataProvider.createInputMetaDataProvider(project, element.getEntity(), dataSenseInfoProvider);
        DwMetadataProvider outputMetaDataProvider = DwMetadataProvider.createOutputMetaDataProvider(project, (IMessageFlowNode) element.getEntity(), dataSenseInfoProvider, MessageRowType.OUTPUT_PAYLOAD);
        // The context gets the same event bus and providers, and it builds the output variables
        // and attributes providers itself.
        final EditorContext editorContext = new EditorContext(project, element.getMuleConfiguration(), (IMessageFlowNode) element.getEntity(), getEventBus(), dataSenseInfoProvider, inputMetaDataProvider, outputMetaDataProvider);
        // If no mapping model exists yet, this call creates it, bound to the current newProperties
        // collection and event bus.
        this.editor = new DataWeaveEditor(parent,
                getMessageTransformerHandler(),
                editorContext);
        parent.setBackground(DFLEditor.BACKGROUND_COLOR);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(editor);
        ThemeUtils.setCssClass(editor, "DataWeave");
        return editor;
    }

    /**
     * Returns the same instance on every call until onClose clears it. All edits therefore land in
     * the one newProperties collection for the session.
     */
    public IMappingModel getMessageTransformerHandler() {
        if (messageTransformer == null) {
            messageTransformer = new MessageTransformMappingModel(project, (PatternNode) element.getEntity(), getEventBus(), getNewPropertyCollection());
        }
        return messageTransformer;
    }

    @Override
    public void addActions(IToolBarManager toolbar) {
        // Reads the editor field, so it needs createControl to have run first.
        toolbar.add(editor.getUndoAction());
        toolbar.add(editor.getRedoAction());

        //We get the undo/redo actions and add an update listener
        IContributionItem undoItem = null;
        IContributionItem redoItem = null;
        // Searches the properties view toolbar for the global undo and redo items by their
        // ActionFactory ids.
        final IToolBarManager toolBarManager = MulePropertiesView.get().getViewSite().getActionBars().getToolBarManager();
        for (IContributionItem iContributionItem : toolBarManager.getItems()) {
            if (ActionFactory.UNDO.getId().equals(iContributionItem.getId())) {
                undoItem = iContributionItem;
            } else if (ActionFactory.REDO.getId().equals(iContributionItem.getId())) {
                redoItem = iContributionItem;
            }
        }

        // The listener is attached only when both items are found. It is removed when the editor
        // widget is disposed, so the document holds no listener for a disposed view.
        if (undoItem != null && redoItem != null) {
            final UndoRedoListener undoRedoListener = new UndoRedoListener(undoItem, redoItem);
            final XtextDocument document = editor.getCurrentEditor().getDocument();
            document.addDocumentListener(undoRedoListener);
            editor.addDisposeListener(event -> document.removeDocumentListener(undoRedoListener));
        }
    }

    @Override
    public void setEditor(MultiPageMessageFlowEditor editor) {
        // Only the command stack of the flow editor is kept. doSave executes its update through
        // it.
        this.commandStack = editor.getFlowEditor().getEditDomain().getCommandStack();
    }

    @Override
    public void apply(boolean componentIsNew) {
        doSave(componentIsNew);
    }

    public void doSave(boolean componentIsNew) {
        // When the editor is null (before createControl or after onClose), only the property
        // comparison below runs.
        if (editor != null) {
            titleHandler.markAsSaved();
            editor.doSave();
        }
        // A new component is always saved even when nothing changed, so that its initial
        // properties reach the model as a command.
        if (componentIsNew || !originalProperties.equals(getNewPropertyCollection())) {
        	EntityDecorator<MessageFlowNode> model = (EntityDecorator<MessageFlowNode>) element.getModel();
            // The snapshot is passed as the old value, and a writable collection built from
            // newProperties as the new value.
            UpdatePropertiesCommand updatePropertiesComand = new UpdatePropertiesCommand(project, null, model, this.originalProperties, PropertiesUtils.toWritablePropertyCollection(getNewPropertyCollection()));
            commandStack.execute(updatePropertiesComand);
            // Re-reads the node's properties after the command runs, so the next doSave compares
            // against what the node now holds.
            this.setOriginalProperties();
        }
    }

    public PropertyCollection getNewPropertyCollection() {
        return newProperties;
    }

    @Override
    public void onSave() {
        doSave(false);
    }

    @Override
    public void onOpen() {
        // Non-payload targets are opened as they are met, and the payload is opened after the
        // loop. For targets [payload, var x], var x opens first and the payload last. If several
        // payload targets exist, only the last one is opened.
        final List<ITransformationTarget> targets = getMessageTransformerHandler().getTargets();
        if (!targets.isEmpty()) {
            ITransformationTarget payload = null;
            for (ITransformationTarget targetTransformation : targets) {
                if (!targetTransformation.isPayload()) {
                    editor.openEditor(targetTransformation);
                } else {
                    payload = targetTransformation;
                }
            }
            if (payload != null) {
                editor.openEditor(payload);
            }
        } else {
            // It was just created let's open an default editor with the payload
            final MetadataType targetPayload = IPropagationInfoProvider.getUnresolvedMetadata().getExpectedMetadataType().getMessage().getPayload();
            getMessageTransformerHandler().newPayloadTransformation(targetPayload);
            doSave(true);
        }
    }

    @Override
    public void onClose() {
        // Needs createControl to have run, since the editor and eventBusHelper are dereferenced.
        // The editor is closed and disposed before its bus is cleared and replaced.
        messageTransformer = null;
        editor.doClose(true);
        editor.dispose();
        eventBus.cleanAllListeners();
        editor = null;
        eventBus = new EventBus();
        eventBusHelper.unregister();
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    @Override
    public boolean requiresMultiPageEditorShown() {
        return false;
    }

    @Override
    public Optional<IMessageFlowNodePropertyManager> getPropertiesManager() {
        return Optional.empty();
    }

    /**
     * Listeners are accepted and ignored. Changes are tracked only through newProperties, which
     * doSave compares.
     */
    @Override
    public void addPropertyValueChangeListener(IPropertyValueChangeListener propertyListener) {

    }

    @Override
    public void removeAllPropertyValueChangeListeners() {

    }

    @Override
    public String getHelpURL() {
        return null;
    }

    @Override
    public boolean showDataSense() {
        return false;
    }

    @Override
    public String getContentDescriptor() {
        // Returns the node's type string, the same value handles() matches.
        return ((PatternNode) element.getEntity()).getType();
    }


}
