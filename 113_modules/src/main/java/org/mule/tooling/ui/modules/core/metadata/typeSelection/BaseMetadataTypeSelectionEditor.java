/*
 * Builds a two-pane editor: a filterable tree of metadata types on the left, a details pane on the
 * right, and Add and Delete toolbar actions above. Selecting a tree node records its model, offers
 * to apply pending edits from the details pane, rebinds the details pane, updates the Delete
 * button and notifies registered listeners, in that order. Applying edits validates the key and
 * the metadata, then stores the type through the project's types manager, persists it and fires a
 * DataSense change event on the shared event bus. Adding a type opens a dialog, stores a default
 * string type under the chosen id, rebuilds the tree and selects the new node.
 */
package org.mule.tooling.ui.modules.core.metadata.typeSelection;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PatternFilter;
import org.mule.metadata.api.model.MetadataType;
import org.mule.tooling.client.ToolingMetadataKeyBuilder;
import org.mule.tooling.client.api.metadata.MetadataKey;
import org.mule.tooling.client.metadata.ITypesManager;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.analytics.AnalyticsRecordsFactory;
import org.mule.tooling.core.analytics.Events;
import org.mule.tooling.core.model.IMuleProject;
import org.mule.tooling.metadata.annotations.ExamplePathAnnotation;
import org.mule.tooling.metadata.cache.MetadataTypesManager;
import org.mule.tooling.metadata.datasense.SimpleTypeMetadataTypeUtils;
import org.mule.tooling.ui.modules.core.metadata.definition.ChangeManager;
import org.mule.tooling.ui.modules.core.metadata.definition.IMetadataDefinitionValidator;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataDefinitionConfiguration;
import org.mule.tooling.ui.modules.core.metadata.definition.MetadataResult;
import org.mule.tooling.ui.modules.core.metadata.definition.OnValidationMessage;
import org.mule.tooling.ui.modules.core.metadata.definition.custom.CustomMetadataValidator;
import org.mule.tooling.ui.modules.core.metadata.management.DeleteAction;
import org.mule.tooling.ui.modules.core.metadata.management.MetadataTypeTreeNodeModel;
import org.mule.tooling.ui.modules.core.metadata.management.MetadataTypesTreeProvider;
import org.mule.tooling.ui.modules.core.metadata.management.NodeSelectionProvider;
import org.mule.tooling.ui.modules.core.widgets.editors.DataSenseTypeChangedEvent;
import org.mule.tooling.ui.widgets.tree.StudioFilteredTree;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeContentProvider;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeLabelProvider;
import org.mule.tooling.ui.widgets.tree.model.GraphicalTreeNode;
import org.mule.tooling.utils.eventbus.EventBus;

public class BaseMetadataTypeSelectionEditor extends Composite
{

    /**
     * Simple type name used to build the initial metadata of each type created through the Add
     * action.
     */
    private static final String DEFAULT_SIMPLE_TYPE = "string";
    private IMuleProject muleProject;
    private OnValidationMessage onValidationMessage;
    private ChangeManager changeManager;
    private EventBus eventBus;
    /**
     * Shared with DeleteAction; updateToolbar pushes every tree selection into it, so Delete and
     * updateButtons read the same node.
     */
    private NodeSelectionProvider selectionProvider;
    private List<TypeSelectionListener> typeSelectionListeners = new ArrayList<TypeSelectionListener>();
    private StudioFilteredTree metadataTree;
    private Composite editorComposite;
    private DetailsComposite detailsComposite;
    private ToolBarManager toolbarManager;
    private DeleteAction deleteAction;
    /**
     * Model of the last non-empty selection. An empty selection does not clear it, and loadModel
     * uses its module and key to reselect the node after the tree is rebuilt.
     */
    private MetadataTypeTreeNodeModel currentModel;

    public BaseMetadataTypeSelectionEditor(Composite parent, IMuleProject muleProject, OnValidationMessage onValidationMessage, ChangeManager changeManager)
    {
        // Fields are assigned before createControls because the toolbar actions and details pane
        // read muleProject, selectionProvider, onValidationMessage and changeManager while they
        // are built.
        super(parent, SWT.NONE);
        this.muleProject = muleProject;
        this.changeManager = changeManager;
        this.eventBus = MuleCorePlugin.getEventBus();
        this.selectionProvider = new NodeSelectionProvider();
        this.onValidationMessage = onValidationMessage;

        createControls(this);
    }


    /**
     * Two-column grid: the action toolbar and an empty right-aligned toolbar share the first row,
     * and the sash holding tree and details spans both columns below. refresh runs last because
     * updateButtons needs deleteAction and toolbarManager, and setInput needs metadataTree.
     */
    protected void createControls(Composite parent)
    {
        editorComposite = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(editorComposite);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(editorComposite);

        ToolBar toolbar = new ToolBar(editorComposite, SWT.FLAT | SWT.RIGHT);
        toolbarManager = new ToolBarManager(toolbar);

        // Add element action
        AddNewTypeAction addNewType = new AddNewTypeAction();
        ActionContributionItem addCI = new ActionContributionItem(addNewType);
        // MODE_FORCE_TEXT shows the label text beside the icon.
        addCI.setMode(ActionContributionItem.MODE_FORCE_TEXT | SWT.RIGHT);
        toolbarManager.add(addCI);

        // Delete element action
        deleteAction = new DeleteAction(getShell(), muleProject, selectionProvider, new OnTypeRemovedCallback());
        ActionContributionItem deleteCI = new ActionContributionItem(deleteAction);
        deleteCI.setMode(ActionContributionItem.MODE_FORCE_TEXT | SWT.RIGHT);
        toolbarManager.add(deleteCI);

        ToolBar refreshToolbar = new ToolBar(editorComposite, SWT.FLAT | SWT.RIGHT);

        GridDataFactory.fillDefaults().grab(true, false).align(SWT.END, SWT.FILL).applyTo(refreshToolbar);

        SashForm sashContainer = new SashForm(editorComposite, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(sashContainer);

        createMetadataTree(sashContainer);
        createDetailsContainer(sashContainer);
        // Tree and details start with equal widths.
        sashContainer.setWeights(new int[]{50, 50});

        refresh();

    }

    private void createDetailsContainer(SashForm parent)
    {
        detailsComposite = new DetailsComposite(parent, getMuleProject(), onValidationMessage, changeManager);
    }

    /**
     * A double-click forwards the selection to each listener's typeDoubleClicked, while single
     * selection changes go through onSelectionChanged. The input is a fresh root from getRoot,
     * expanded two levels.
     */
    private StudioFilteredTree createMetadataTree(Composite parent)
    {
        metadataTree = new StudioFilteredTree(parent, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL, new PatternFilter());
        metadataTree.getViewer().addDoubleClickListener(event -> {
            for (TypeSelectionListener typeSelectionListener : typeSelectionListeners)
            {
                typeSelectionListener.typeDoubleClicked(event.getSelection());
            }
        });
        metadataTree.getViewer().addSelectionChangedListener(this::onSelectionChanged);
        GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(metadataTree);
        metadataTree.getViewer().setLabelProvider(new GraphicalTreeLabelProvider());
        metadataTree.getViewer().setContentProvider(new GraphicalTreeContentProvider());
        metadataTree.getViewer().setInput(getRoot());
        metadataTree.getViewer().expandToLevel(2);
        metadataTree.getViewer().getControl().setFocus();
        return metadataTree;
    }

    /**
     * currentModel must be saved before checkForEditorChanges, because that method may rebuild the
     * tree and loadModel reselects currentModel. The change check must also run before
     * updateDetails, since applyChangesInEditor reads the details pane, which still holds the
     * previously selected type. The reselection in loadModel fires this method again, but changes
     * were already cleared, so the prompt is not repeated.
     */
    protected void onSelectionChanged(SelectionChangedEvent event)
    {
        saveCurrentModel((TreeSelection) event.getSelection());
        checkForEditorChanges();
        updateDetails();
        updateToolbar(event);
        notifySelectionChange(event);
    }

    /**
     * Looks up the node by module as the root description and key as the child description; if the
     * key child is missing, the module root is selected. Setting the Tree widget selection
     * directly fires no JFace event, so it is passed back through viewer.setSelection with reveal
     * true to notify listeners and scroll to it.
     */
    private void loadModel()
    {
        if (currentModel != null)
        {
            final TreeItem childNode = fetchNewItemFromTree(currentModel.getModule(), currentModel.getKey());
            if (childNode != null)
            {
                TreeViewer viewer = this.metadataTree.getViewer();
                viewer.getTree().setSelection(new TreeItem[]{childNode});
                viewer.setSelection(viewer.getSelection(), true);
            }
        }
    }

    /**
     * Empty selections leave currentModel unchanged. The cast assumes every tree element is a
     * GraphicalTreeNode carrying a MetadataTypeTreeNodeModel.
     */
    private void saveCurrentModel(TreeSelection selection)
    {
        if (!selection.isEmpty())
        {
            GraphicalTreeNode<MetadataTypeTreeNodeModel> firstElement = (GraphicalTreeNode<MetadataTypeTreeNodeModel>) selection.getFirstElement();
            MetadataTypeTreeNodeModel model = firstElement.getModel();
            this.currentModel = model;
        }
    }

    private void updateToolbar(SelectionChangedEvent event)
    {
        selectionProvider.setSelection(Optional.ofNullable(event.getSelection()));
        updateButtons();
    }

    /**
     * Delete is enabled only when the selected node's model reports isDeleteable, and disabled
     * with no selection. update(true) makes the toolbar re-read the action's enabled state, and
     * the parent is relaid out.
     */
    private void updateButtons()
    {
        GraphicalTreeNode<MetadataTypeTreeNodeModel> treeNode = this.selectionProvider.getGraphicalNodeFromSelection();

        if (treeNode != null)
        {
            MetadataTypeTreeNodeModel model = treeNode.getModel();
            deleteAction.setEnabled(model.isDeleteable());
        }
        else
        {
            deleteAction.setEnabled(false);
        }

        toolbarManager.update(true);
        getParent().layout();
    }

    /**
     * Nodes whose model has no metadata type clear the details pane by passing null.
     */
    private void updateDetails()
    {
        MetadataDefinitionConfiguration selectedModel = getSelectedModel();

        if (selectedModel != null && selectedModel.getMetadataType() != null)
        {
            detailsComposite.setModel(selectedModel);
        }
        else
        {
            detailsComposite.setModel(null);
        }
    }

    private void notifySelectionChange(SelectionChangedEvent event)
    {
        for (TypeSelectionListener typeSelectionListener : typeSelectionListeners)
        {
            typeSelectionListener.typeSelected(event.getSelection());
        }
    }

    /**
     * Acts only when changeManager reports pending changes. Changes are cleared whether the user
     * answers yes or no, so declined edits are discarded; the tree is then refreshed, re-expanded
     * and the saved node reselected.
     */
    public void checkForEditorChanges()
    {
        if (changeManager.areChanges())
        {
            boolean sure = MessageDialog.openQuestion(getParent().getShell(), "Apply changes", "Do you want to apply changes?");
            if (sure)
            {
                applyChangesInEditor();
            }

            changeManager.clearChanges();
            metadataTree.getViewer().refresh(true);
            metadataTree.getViewer().expandToLevel(2);
            loadModel();
        }
    }

    /**
     * Validates the key first, then the metadata; each failure sets a message on
     * onValidationMessage and stores nothing. On success it records analytics, applies the details
     * pane changes and saves through the types manager only when validator.requiredSave is true.
     * Any exception becomes a generic message and is logged.
     */
    protected void applyChangesInEditor()
    {
        try
        {
            MetadataResult metadata = detailsComposite.getResult();
            IMetadataDefinitionValidator validator = detailsComposite.getValidator();

            if (validator.isValidKey(metadata.getModule(), metadata.getKey()))
            {
                if (validator.isValidMetadata(metadata))
                {
                    trackCustomType(metadata);
                    detailsComposite.applyChanges();

                    if (validator.requiredSave())
                    {
                        saveNewMetadataType(metadata);
                    }
                }
                else
                {
                    onValidationMessage.setValidationMessage(metadata.getMessage());
                }
            }
            else
            {
                onValidationMessage.setValidationMessage("Metadata key is not valid or is already used");
            }
        }
        catch (Exception e)
        {
            onValidationMessage.setValidationMessage("Error generating metadata");
            MuleCorePlugin.logError("Error generating metadata", e);
        }
    }

    /**
     * Records the metadata format id with the CREATED_CUSTOM_TYPE event; skipped when the result
     * or its type is null.
     */
    public void trackCustomType(MetadataResult metadata)
    {
        if (metadata != null && metadata.getMetadataType() != null)
        {
            AnalyticsRecordsFactory
                    .single(Events.CREATED_CUSTOM_TYPE)
                    .addMetadata("customType", metadata.getMetadataType().getMetadataFormat().getId())
                    .track();
        }
    }

    /**
     * Adds the type under a key built from the result's key. If the type carries an
     * ExamplePathAnnotation whose path passes the endsWith("json") check, that path is also
     * registered against the same key. persist writes the store before the event tells DataSense
     * listeners to reload.
     */
    protected void saveNewMetadataType(MetadataResult metadata)
    {
        ITypesManager typesManager = getTypesManager();

        MetadataKey key = ToolingMetadataKeyBuilder.newKey(metadata.getKey()).build();
        typesManager.addCustomMetadata(key, metadata.getMetadataType());
        final Optional<ExamplePathAnnotation> annotation = metadata.getMetadataType().<ExamplePathAnnotation>getAnnotation(ExamplePathAnnotation.class);
        if (annotation.isPresent())
        {
            if (annotation.get().getPath().endsWith("json"))
            {
                typesManager.addCustomMetadataFile(annotation.get().getPath().toString(), key);
            }
        }
        typesManager.persist();

        eventBus.fireEvent(DataSenseTypeChangedEvent.newInstance(getMuleProject()));
    }


    /**
     * Types manager from the project's MetadataTypesManager component; used by saving, Add and
     * delete handling.
     */
    protected ITypesManager getTypesManager()
    {
        return getMuleProject().getProjectComponent(MetadataTypesManager.class).getTypesManager();
    }

    protected MetadataType getSelectedMetaDataModel()
    {
        MetadataDefinitionConfiguration model = getSelectedModel();
        if (model != null)
        {
            return model.getMetadataType();
        }
        return null;
    }


    public String getModule()
    {
        MetadataDefinitionConfiguration model = getSelectedModel();
        return model != null ? model.getModule() : null;
    }

    public String getKey()
    {
        MetadataDefinitionConfiguration model = getSelectedModel();
        return model != null ? model.getKey() : null;
    }

    /**
     * Casts the first selected element to a node of MetadataDefinitionConfiguration. Returns null
     * when the selection is empty or the node has no model, which getModule, getKey and
     * getSelectedMetaDataModel pass on as null.
     */
    public MetadataDefinitionConfiguration getSelectedModel()
    {
        TreeSelection selection = (TreeSelection) getTree().getViewer().getSelection();

        if (!selection.isEmpty())
        {
            GraphicalTreeNode<MetadataDefinitionConfiguration> firstElement = (GraphicalTreeNode<MetadataDefinitionConfiguration>) selection.getFirstElement();
            MetadataDefinitionConfiguration model = firstElement.getModel();
            if (model != null)
            {
                return model;
            }
        }
        return null;
    }

    /**
     * Rebuilds the tree from a new root so added or removed types appear, expanding three levels
     * where construction expands two. updateButtons runs before the new input is set, so it
     * reflects the selection last stored in selectionProvider.
     */
    public void refresh()
    {
        updateButtons();
        metadataTree.getViewer().setInput(getRoot());
        metadataTree.getViewer().refresh(true);
        metadataTree.getViewer().expandToLevel(3);
        metadataTree.getViewer().getControl().setFocus();
        editorComposite.layout();
    }

    /**
     * Searches under the top-level node described as "#Custom Type#", the module against which
     * CreateNewTypeDialog validates new ids.
     */
    private TreeItem fetchNewItemFromTree(String id)
    {
        return fetchNewItemFromTree("#Custom Type#", id);
    }

    /**
     * Returns the child whose description equals id, or the root itself when the child is missing
     * or id is blank; null only when no root matches.
     */
    private TreeItem fetchNewItemFromTree(String rootId, String id)
    {
        //1 Find the root node with the given id
        TreeItem customMetadataNode = fetchMetadataRootNode(rootId);
        //2 Look for the child, falling back to the root node
        if (customMetadataNode != null)
        {
            final TreeItem child = fetchChildItemById(customMetadataNode, id);
            return child != null ? child : customMetadataNode;
        }
        return null;
    }

    /**
     * Searches direct children only, and only items the viewer has already created, which the
     * expandToLevel calls provide. A blank id returns null so the caller falls back to the root.
     */
    private TreeItem fetchChildItemById(TreeItem customMetadataNode, String id)
    {
        if (StringUtils.isBlank(id))
        {
            return null;
        }

        for (TreeItem child : customMetadataNode.getItems())
        {
            GraphicalTreeNode data = (GraphicalTreeNode) child.getData();
            if (id.equals(data.getDescription()))
            {
                return child;
            }
        }
        return null;
    }

    /*
     * Look for the given node id as a child of root
     */
    private TreeItem fetchMetadataRootNode(String nodeId)
    {
        for (TreeItem object : metadataTree.getViewer().getTree().getItems())
        {
            GraphicalTreeNode data = (GraphicalTreeNode) object.getData();
            if (nodeId.equals(data.getDescription()))
            {
                return object;
            }
        }
        return null;
    }

    protected IMuleProject getMuleProject()
    {
        return muleProject;
    }

    public StudioFilteredTree getTree()
    {
        return metadataTree;
    }

    public void addTypeSelectionListener(TypeSelectionListener typeSelectionListener)
    {
        typeSelectionListeners.add(typeSelectionListener);
    }

    public ISelection getSelection()
    {
        return metadataTree.getViewer().getSelection();
    }

    /**
     * Returns a new root on each call, wrapping a MetadataTypesTreeProvider for the project; the
     * other node arguments are null.
     */
    public GraphicalTreeNode<MetadataTypeTreeNodeModel> getRoot()
    {
        return new GraphicalTreeNode<>(null, null, null, new MetadataTypesTreeProvider(getMuleProject()));
    }

    public OnValidationMessage getOnValidationMessage()
    {
        return onValidationMessage;
    }

    public void setOnValidationMessage(OnValidationMessage onValidationMessage)
    {
        this.onValidationMessage = onValidationMessage;
    }

    private class AddNewTypeAction extends Action
    {
        public AddNewTypeAction()
        {
            super("Add", PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_ADD));
        }

        @Override
        public void run()
        {
            CreateNewTypeDialog dialog = new CreateNewTypeDialog(getShell(), new CustomMetadataValidator(muleProject));
            int result = dialog.open();
            if (result == Window.OK)
            {
                ITypesManager typesManager = getTypesManager();
                final String typeId = dialog.getTypeId();
                typesManager.addCustomMetadata(ToolingMetadataKeyBuilder.newKey(typeId).build(), SimpleTypeMetadataTypeUtils.buildSimpleType(DEFAULT_SIMPLE_TYPE));
                typesManager.persist();
                eventBus.fireEvent(DataSenseTypeChangedEvent.newInstance(muleProject));
                refresh();
                updateButtons();
                selectNewItemInTree(typeId);
            }
        }

        /**
         * Same two-step selection as loadModel; falls back to the "#Custom Type#" root if the new
         * id is not found.
         */
        private void selectNewItemInTree(String id)
        {
            final TreeItem childNode = fetchNewItemFromTree(id);
            if (childNode != null)
            {
                TreeViewer viewer = metadataTree.getViewer();
                viewer.getTree().setSelection(new TreeItem[]{childNode});
                viewer.setSelection(viewer.getSelection(), true);
            }
        }
    }

    /**
     * Persists the types manager, notifies DataSense listeners, then rebuilds the tree and updates
     * the Delete button.
     */
    private class OnTypeRemovedCallback implements Runnable
    {
        @Override
        public void run()
        {
            muleProject.getProjectComponent(MetadataTypesManager.class).getTypesManager().persist();
            eventBus.fireEvent(DataSenseTypeChangedEvent.newInstance(muleProject));
            refresh();
            updateButtons();
        }
    }
}
