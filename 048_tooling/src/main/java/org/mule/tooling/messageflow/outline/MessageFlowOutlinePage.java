/*
 * Shows an outline of the message flow editor's Mule configuration as a filtered tree, stacked in
 * one container with a placeholder that is shown instead whenever the multipage editor's active
 * page is not the flow editor. The tree is regenerated from the configuration when the editor's
 * dirty state changes, when the module manager restarts, and when the flow page becomes active
 * again. Selection is synced both ways: an edit part selected on the canvas selects its node, and
 * opening a node reveals and selects its edit part. createControl must run first, since it builds
 * the widgets and registers the listeners that dispose removes.
 */
package org.mule.tooling.messageflow.outline;

import com.google.common.base.Optional;

import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.part.Page;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.core.event.CoreEventTypes;
import org.mule.tooling.core.event.IMuleModuleManagerRestartedListener;
import org.mule.tooling.core.module.IMuleModuleManager;
import org.mule.tooling.messageflow.Activator;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.events.EditPartEventTypes;
import org.mule.tooling.messageflow.events.IEditPartSelectedEventListener;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;
import org.mule.tooling.model.messageflow.util.TreeMuleConfiguration;
import org.mule.tooling.model.messageflow.util.TreeMuleConfigurationGenerator;
import org.mule.tooling.ui.utils.UiUtils;
import org.mule.tooling.ui.widgets.tree.StudioFilteredTree;
import org.mule.tooling.utils.eventbus.EventBus;
import org.mule.tooling.utils.eventbus.EventBusHelper;

/**
 * This object manages the life cycle of an outline in MFE. A TreeViewer is provided to show the tree of elements to the user as an outline.
 */

public class MessageFlowOutlinePage extends Page implements IContentOutlinePage, IPropertyListener {

    /**
     * Text for the placeholder composite that is shown while a page other than the flow editor is
     * active.
     */
    private static final String DISABLED_MESSAGE_FLOW_OUTLINE_MESSAGE = "Open the Message Flow Editor\nfor an outline of your flows";
    private static final String DISABLED_MESSAGE_FLOW_OUTLINE_IMAGE_PATH = "icons/disabled-outline.png";

    /**
     * Tree viewer of the outline that is shown to the user
     */
    private StudioFilteredTree filteredTreeViewer;

    /**
     * Message flow editor associated to this outline
     */
    protected MessageFlowEditor editor;
    /**
     * Generated from the editor's configuration, replaced on every update, and searched to map a
     * canvas edit part back to its tree node.
     */
    private TreeMuleConfiguration muleConfigTree;
    /**
     * Read only when the tree is created in createControl, so it must be set before that to have
     * any effect.
     */
    private IOpenListener treeViewerOpenLister;
    /**
     * Kept so that dispose can remove it from the multipage editor. It stays null when no active
     * workbench page was found.
     */
    private IPageChangedListener pageChangedListener;
    /**
     * Switches between the tree and the placeholder by changing its topControl.
     */
    private StackLayout containerStackLayout;
    private Composite disabledOutlineText;
    private Composite container;
    private MultiPageMessageFlowEditor multiPageEditor;

    /**
     * Created in registerListeners. dispose uses it to unregister every event bus listener at
     * once.
     */
    private EventBusHelper eventBusHelper;

    public MessageFlowOutlinePage(MultiPageMessageFlowEditor multiPageEditor, MessageFlowEditor editor) {
        this.multiPageEditor = multiPageEditor;
        this.editor = editor;
    }

    @Override
    public void createControl(Composite parent) {
        // Lets propertyChanged rebuild the tree when the flow editor's dirty state changes.
        editor.addPropertyListener(this);

        container = new Composite(parent, SWT.NONE);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(container);
        containerStackLayout = new StackLayout();
        containerStackLayout.marginHeight = 2;
        containerStackLayout.marginWidth = 2;
        container.setLayout(containerStackLayout);

        // The placeholder shares the container with the tree. The stack layout shows only one of
        // them at a time.
        disabledOutlineText =
                UiUtils.createDisabledComposite(container, DISABLED_MESSAGE_FLOW_OUTLINE_MESSAGE,
                        Activator.getImages().getImage(DISABLED_MESSAGE_FLOW_OUTLINE_IMAGE_PATH));
        GridDataFactory.fillDefaults().grab(true, true).applyTo(disabledOutlineText);


        // Both children must exist before setCurrentView below, which assigns one of them as the
        // top control.
        filteredTreeViewer = createTreeViewer(container);

        Optional<IWorkbenchPage> activeWorkbenchPage = MessageFlowUtils.getActiveWorkbenchPage();
        setCurrentView(multiPageEditor.getActiveEditor());
        muleConfigTree = getMuleConfigTree();

        TreeViewer treeViewer = filteredTreeViewer.getViewer();
        treeViewer.setContentProvider(new OutlineContentProvider());
        treeViewer.setLabelProvider(new OutlineLabelProvider(editor.getMuleProject()));
        treeViewer.setInput(muleConfigTree);
        // Expand the tree two levels deep when the outline is first shown to the user.
        treeViewer.expandToLevel(2);

        registerListeners();

        // The page-change listener is installed only when an active workbench page is available.
        if (activeWorkbenchPage.isPresent()) {
            pageChangedListener = new IPageChangedListener() {

                @Override
                public void pageChanged(PageChangedEvent event) {
                    // Ignores page events that arrive after the outline's container has been
                    // disposed.
                    if (!container.isDisposed()) {
                        setCurrentView(event.getSelectedPage());
                        // The tree is only rebuilt when the flow editor page is selected again, so
                        // the tree reflects the configuration as it is at that moment.
                        if (event.getSelectedPage().equals(multiPageEditor.getFlowEditor()))
                            update();
                    }
                }
            };
            multiPageEditor.addPageChangedListener(pageChangedListener);
        }
    }

    private void registerListeners() {
        EventBus eventBus = MuleCorePlugin.getEventBus();
        eventBusHelper = new EventBusHelper();
        // Rebuilds the tree after the module manager restarts.
        eventBusHelper.registerUIListener(eventBus, CoreEventTypes.ON_MULE_MODULE_MANAGER_RESTARTED, new IMuleModuleManagerRestartedListener() {


            @Override
            public void onMuleModuleManagerRestarted(IMuleModuleManager muleModuleManager) {
                update();
            }
        });
        eventBusHelper.registerListener(eventBus, EditPartEventTypes.ON_EDIT_PART_SELECTED, new IEditPartSelectedEventListener() {
            @Override
            public void onEditPartSelected(MuleConfiguration configuration, EntityEditPart<?> editPart) {
                // Selections made in editors of other configurations are ignored.
                if (getMuleConfiguration().equals(configuration)) {
                    IMessageProcessorNode<?> node =
                            muleConfigTree.searchNodeForEntity((MessageFlowEntity) editPart.getEntityDecorator().getEntity());
                    // The node is null when the entity has no node in the tree. Skipping a node
                    // that is already selected avoids a redundant selection change.
                    if (node != null && !node.equals(getSelectedElement())) {
                        filteredTreeViewer.getViewer().setSelection(new StructuredSelection(node));
                    }
                }
            }
        });

    }

    private void setCurrentView(Object activeEditor) {
        // Any page other than the flow editor, including one from another editor, shows the
        // placeholder. activeEditor must not be null.
        if (activeEditor.equals(multiPageEditor.getFlowEditor())) {
            containerStackLayout.topControl = filteredTreeViewer;
        } else {
            containerStackLayout.topControl = disabledOutlineText;
        }
        // Needed so that the change of top control is actually drawn.
        container.layout();
    }

    protected MuleConfiguration getMuleConfiguration() {
        return editor.getMuleConfiguration();
    }

    @Override
    public void dispose() {
        // Listeners are detached before the page itself is disposed. After this, multiPageEditor
        // is null, so any later call that goes through it would fail.
        eventBusHelper.unregister();
        multiPageEditor.removePageChangedListener(pageChangedListener);
        super.dispose();
        multiPageEditor = null;
    }

    /**
     * @return the TreeViewer assigned to this Outline
     */
    protected TreeViewer getTreeViewer() {
        return filteredTreeViewer.getViewer();
    }

    @Override
    public Control getControl() {
        return container;
    }

    @Override
    public ISelection getSelection() {
        // Falls back to an empty selection when there is no viewer.
        if (getTreeViewer() == null)
            return StructuredSelection.EMPTY;
        return getTreeViewer().getSelection();
    }

    @Override
    public void setFocus() {
        getTreeViewer().getControl().setFocus();
    }

    @Override
    public void setSelection(ISelection selection) {
        if (getTreeViewer() != null)
            getTreeViewer().setSelection(selection);
    }

    /**
     * Returns selected element in outline
     * 
     * @return the selected element in this outline
     */
    protected IMessageProcessorNode<?> getSelectedElement() {
        if (getTreeViewer() == null)
            return null;
        // The casts assume a structured selection of nodes, which the content provider supplies.
        // An empty selection gives null from getFirstElement.
        IStructuredSelection selection = (IStructuredSelection) getTreeViewer().getSelection();
        return (IMessageProcessorNode<?>) selection.getFirstElement();

    }

    @Override
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        getTreeViewer().removeSelectionChangedListener(listener);
    }

    @Override
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        getTreeViewer().addSelectionChangedListener(listener);
    }

    @Override
    public void propertyChanged(Object source, int propId) {
        // Only changes to the dirty flag trigger a rebuild. Every other property id is ignored.
        if (propId == IEditorPart.PROP_DIRTY) {
            update();
        }
    }

    private void update() {
        // The configuration tree is regenerated even when the control is already disposed. Only
        // the viewer refresh is skipped in that case.
        this.muleConfigTree = getMuleConfigTree();
        final TreeViewer treeViewer = getTreeViewer();
        if (!treeViewer.getControl().isDisposed()) {
            treeViewer.setInput(muleConfigTree);
            // Repeats the two-level expansion from createControl for the new input.
            treeViewer.expandToLevel(2);
        }
    }

    public void setTreeViewerOpenLister(IOpenListener treeViewerOpenLister) {
        this.treeViewerOpenLister = treeViewerOpenLister;
    }

    private StudioFilteredTree createTreeViewer(Composite parent) {
        // The PatternFilter hides nodes whose labels do not match the text typed in the filter
        // box.
        StudioFilteredTree filteredTree = new StudioFilteredTree(parent, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL, new PatternFilter());
        TreeViewer treeViewer = filteredTree.getViewer();
        treeViewer.addOpenListener(getTreeViewerOpenListener());
        return filteredTree;
    }

    private TreeMuleConfiguration getMuleConfigTree() {
        TreeMuleConfigurationGenerator treeGenerator = new TreeMuleConfigurationGenerator();

        MuleConfiguration muleConfiguration = getMuleConfiguration();
        // A new generator is created on every call, so each update builds a new tree rather than
        // changing the old one.
        return treeGenerator.generateTreeConfiguration(muleConfiguration, new VisibleMuleTreeBuilderVisitor());
    }

    private IOpenListener getTreeViewerOpenListener() {
        // When no custom open listener is set, opening a node jumps to its element on the canvas.
        return this.treeViewerOpenLister != null ? treeViewerOpenLister : new IOpenListener() {
            @Override
            public void open(OpenEvent event) {
                goToSelectedElement();
            }
        };
    }

    /**
     * Shows to the user the element that is currently represented by the selected item of the tree
     */
    private void goToSelectedElement() {
        IMessageProcessorNode<?> selectedElement = getSelectedElement();
        if (selectedElement != null) {
            // Looks up the edit part for the node's model value in the editor's graphical viewer.
            // If none is found, nothing happens.
            EntityEditPart<?> editPart = MessageFlowEditor.findEditPartInRegistry(editor.getViewer(), selectedElement.getValue());
            if (editPart != null) {
                // The edit part is opened, shown collapsed, scrolled into view and then selected
                // in the editor, in that order.
                editPart.performRequest(new Request(RequestConstants.REQ_OPEN));
                editPart.showCollapsed();
                editor.getViewer().reveal(editPart);
                editor.setSelection(new StructuredSelection(editPart));
            }
        }
    }

}
