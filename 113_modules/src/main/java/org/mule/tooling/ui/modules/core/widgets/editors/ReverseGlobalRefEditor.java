/*
 * Shows, in a table, the global elements of one child type whose link property names the node
 * being edited, and lets the user add, edit and delete them through global element dialogs.
 * loadFrom picks the children out of the Mule configuration, and each toolbar action runs a
 * command on the active flow editor's command stack and then resets the table input. Every
 * executed command bumps a per-editor count kept in a static stack shared by all instances: the
 * constructor pushes a zero, rollback undoes that many commands and pops it, and saveTo rewrites
 * the children's links to the current name before folding the count into the enclosing editor's.
 */
package org.mule.tooling.ui.modules.core.widgets.editors;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.AbstractColumnLayout;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.PlatformUI;
import org.mule.tooling.core.MuleCorePlugin;
import org.mule.tooling.messageflow.command.AddGlobalElementCommand;
import org.mule.tooling.messageflow.command.DeleteGlobalElementCommand;
import org.mule.tooling.messageflow.command.UpdatePropertiesCommand;
import org.mule.tooling.messageflow.dialog.GlobalElementDialog;
import org.mule.tooling.messageflow.dialog.ICanBeCancelled;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editor.MultiPageMessageFlowEditor;
import org.mule.tooling.model.messageflow.GlobalElement;
import org.mule.tooling.model.messageflow.IMessageFlowEntity;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.messageflow.IReadOnlyPropertyCollection;
import org.mule.tooling.model.messageflow.MuleConfiguration;
import org.mule.tooling.model.messageflow.Property;
import org.mule.tooling.model.messageflow.PropertyCollection;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;
import org.mule.tooling.model.messageflow.decorator.GlobalElementDecorator;
import org.mule.tooling.model.messageflow.decorator.MuleConfigurationDecorator;
import org.mule.tooling.model.messageflow.decorator.PropertyCollectionMap;
import org.mule.tooling.model.messageflow.util.MessageFlowFactory;
import org.mule.tooling.model.messageflow.util.PropertiesUtils;
import org.mule.tooling.model.module.GlobalDefinition;
import org.mule.tooling.ui.MuleImages;
import org.mule.tooling.ui.modules.core.widgets.AttributeContext;
import org.mule.tooling.ui.modules.core.widgets.AttributesPropertyPage;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditor;
import org.mule.tooling.ui.modules.core.widgets.IFieldEditorVisitor;
import org.mule.tooling.ui.modules.core.widgets.meta.AttributeHelper;
import org.mule.tooling.ui.modules.core.widgets.meta.ReverseGlobalRefHelper;

public class ReverseGlobalRefEditor extends  BaseAbstractFieldEditor implements ICanBeCancelled{

    /**
     * context gives the project and the Mule configuration that is searched for children; helper
     * gives the child type, the name and link property names, the caption and the column
     * descriptions.
     */
    private final AttributeContext context;
    private final ReverseGlobalRefHelper helper;
    private final Control control;

    /**
     * Table viewer that, after a cell edit is applied, revalidates the owning page on a later
     * event-loop turn; applying is true only while a refresh runs, so an apply fired from inside a
     * refresh schedules nothing.
     */
    private final class OutEditor extends TableViewer {
        boolean applying;

        private OutEditor(Composite parent, int style) {
            super(parent, style);
        }

        @Override
		protected void internalRefresh(Object element) {
            // Set around the whole superclass refresh so applyEditorValue can tell it is being
            // reached from inside a refresh.
            applying =true;
            super.internalRefresh(element);
            applying=false;
        }


        @Override
        public void applyEditorValue() {
            super.applyEditorValue();
            try {
                if (!applying) {
                    applying = true;
                    // Deferred with asyncExec so validation runs after the current edit finishes;
                    // by then the control may have been disposed, hence the check before
                    // revalidating.
                    Display.getCurrent().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            if ( ! control.isDisposed() ) {
                                revalidateParent();
                            }
                        }
                    });

                }
            } finally {
                applying = false;
            }
        }
    }

    /**
     * Validates the parent page first, then refreshes every LocalRefEditor on the same page, so
     * references pick up children added or removed here; does nothing when no page is set.
     */
    protected void revalidateParent() {
        if (getParentPage()!=null) {
            getParentPage().validate();
            for (IFieldEditor editor : getParentPage().getEditors().values()) {
                if (editor instanceof LocalRefEditor) {
                    ((LocalRefEditor) editor).refresh();
                }
            }
        }
    }

    private final PropertyChangeSupport changeSupport =new PropertyChangeSupport(this);
    /**
     * Elements shown in the table, in display order; updateEditor hands an array copy of this list
     * to the viewer.
     */
    private final List<GlobalElement> children = new ArrayList<GlobalElement>();
    /**
     * Static, so shared across all instances; collects children saved from child pages and is
     * emptied whenever a top-level page is attached.
     */
    private static final Set<GlobalElement> allCreatedChildren = new HashSet<GlobalElement>();
    private TableViewer tableViewer;
    private AttributesPropertyPage parentPage;
    /**
     * Value of the name property read by loadFrom; written into the link property of new children
     * and used as the prefix of generated names. May be null.
     */
    private String parentName;
    // One count of executed commands per open editor, used to undo them on rollback
    private static final LinkedList<Integer> nCommandsExecuted = new LinkedList<Integer>();


    public ReverseGlobalRefEditor(AttributeContext context , ReverseGlobalRefHelper helper, Composite parent ) {
        super(helper);
        // Pushed before anything else, so this editor's count sits at the head of the stack; an
        // editor constructed later pushes its own count above it until that editor's saveTo or
        // rollback pops it.
        nCommandsExecuted.addFirst(0);
        this.context =context;
        this.helper =helper;
        control = createControl(parent);
    }

    private Control createControl(Composite parent) {
        Composite group = createComposite(parent);

        // Spans three columns of the parent grid and asks for at least 250 by 200 pixels.
        GridDataFactory.fillDefaults().grab(true, true).span(3, 1).minSize(250, 200).applyTo(group);
        GridLayoutFactory.swtDefaults().margins(0, 5).applyTo(group);

        ToolBar toolBar = new ToolBar(group, SWT.NONE);
        ToolBarManager toolBarManager =new ToolBarManager(toolBar);

        final Action delete =createDeleteAction();
        final Action edit =createEditAction();
        final Action add =createAddAction();

        // Added in this order, so the toolbar reads Add, Edit, Delete; update(true) then builds
        // the actual tool items.
        toolBarManager.add(add);
        toolBarManager.add(edit);
        toolBarManager.add(delete);


        toolBarManager.update(true);


		Composite mainField = new Composite(group, SWT.NULL);

        GridDataFactory.fillDefaults().grab(true, true).applyTo(mainField);

        mainField.setLayout(new FillLayout());


        tableViewer =new OutEditor(mainField, SWT.FULL_SELECTION | SWT.BORDER);

        Table table = tableViewer.getTable();
        table.setHeaderVisible(true);


        List<ReverseGlobalRefHelper.CellDescription> cells = helper.getCellDescriptions();
        // The 500-pixel width is shared evenly: four cell descriptions give 125 pixels each; at
        // least one description is needed, since zero would divide by zero.
        int widthPerCell =500/cells.size();

        for (final ReverseGlobalRefHelper.CellDescription cell : cells) {
            TableViewerColumn column1 = new TableViewerColumn(tableViewer, SWT.NONE);
            TableColumn tableColumn = column1.getColumn();
            tableColumn.setText(cell.caption);
            tableColumn.setWidth(widthPerCell);
            // Each column shows the child's value for its cell's attribute, or an empty string
            // when the child lacks that property.
            column1.setLabelProvider(new ColumnLabelProvider() {
                @Override
                public String getText(Object element) {
                    GlobalElement globalElement = (GlobalElement) element;
                    IReadOnlyPropertyCollection collection = globalElement.getProperties();
                    return value(collection,cell.attribute);
                }

                private String value(IReadOnlyPropertyCollection collection,String name) {
                    String propertyValue = PropertiesUtils.getPropertyValue(collection.getProperties(), name);
                    return propertyValue==null?"":propertyValue;
                }
            });
        }



        tableViewer.setContentProvider(ArrayContentProvider.getInstance());

        // Called from the constructor, children is still empty here, so the table starts with no
        // rows until loadFrom fills it.
        updateEditor();

        return group;
    }

    /**
     * Installs a TableColumnLayout on the given composite and returns it.
     */
    protected AbstractColumnLayout initLayout(Composite composite) {
        TableColumnLayout tableColumnLayout = new TableColumnLayout();
        composite.setLayout(tableColumnLayout);
        return tableColumnLayout;
    }


    private Action createDeleteAction() {
        final Action delete =new Action() {
            @Override
            public void run() {
                deleteSelected();
            }
        };
        delete.setText("Delete");
        delete.setImageDescriptor(MuleImages.DESC_DELETE);
        delete.setDisabledImageDescriptor(MuleImages.DESC_DELETE_DISABLED);
        return delete;
    }


    private Action createAddAction() {
        final Action add =new Action() {
            @Override
            public void run() {
                // Looks up the module manager's global definition for the helper's child type and
                // opens the add dialog for a fresh element of that type.
                addNew(MuleCorePlugin.getModuleManager().getGlobalDefinition(helper.getChildrenType()));
            }
        };
        add.setText("Add");
        add.setImageDescriptor(MuleImages.DESC_ADD);
        add.setDisabledImageDescriptor(MuleImages.DESC_ADD_DISABLED);
        return add;
    }

    private Action createEditAction() {
        final Action edit =new Action() {
            @Override
            public void run() {
                editSelected();
            }
        };
        edit.setText("Edit");
        edit.setImageDescriptor(MuleImages.DESC_EDIT);
        edit.setDisabledImageDescriptor(MuleImages.DESC_EDIT_DISABLED);
        return edit;
    }

    private Composite createComposite(Composite parent) {
        Group group = new Group(parent, SWT.NONE);
        group.setText(helper.getCaption());
        return group;
    }

    /**
     * Builds a new child with a generated name and the link set to parentName, lets the user
     * complete it in a dialog and, on OK only, adds it to the configuration through an
     * AddGlobalElementCommand; cancelling leaves the configuration and the table unchanged.
     */
    protected void addNew(GlobalDefinition global) {

        GlobalElement globalElement = MessageFlowFactory.createGlobalElement(global);
        PropertyCollection properties = globalElement.getPropertiesForEdit(null);
        // If the new element has no editable collection, an empty one is attached so the link and
        // name properties below have somewhere to go.
        if (properties ==null) {
            globalElement.setProperties(properties = new PropertyCollection());
        }
        String childName = selectChildName();
        
        properties.getProperties().add(PropertiesUtils.create(helper.getFieldWithLink(),parentName));
        properties.getProperties().add(PropertiesUtils.create("name",childName));
        boolean isBean = isBean();
        // For bean children the generated name is also stored as id, matching selectChildName,
        // which for beans avoids existing ids as well as names.
        if (isBean) {
            properties.getProperties().add(PropertiesUtils.create("id",childName));
        }
        // Paired with closingDialog in the finally block, so the closing call runs even when the
        // dialog is cancelled or throws.
        GlobalRefEditor.openingNewDialog(true);

        try {
            GlobalElementDialog dialog= new GlobalElementDialog(Display.getCurrent().getActiveShell(), context.getProject(), globalElement, context::getMuleConfiguration);
            int open = dialog.open();
            if (open==Window.OK) {

                PropertyCollectionMap updatedProperties = dialog.getUpdatedProperties();
                PropertyCollection updated = updatedProperties.asPropertyCollection();
                // The dialog's result may lack the name; it is then restored from the element so
                // the child can still be matched by name.
                if(!updatedProperties.hasProperty("name")) {
                    Property nameProperty = new Property();
                    nameProperty.setName("name");
                    nameProperty.setValue(globalElement.getName());
                    updated.getProperties().add(nameProperty);
                }

                globalElement.setProperties(updated);
                MuleConfiguration muleConfiguration = context.getMuleConfiguration();
                AddGlobalElementCommand command =new AddGlobalElementCommand(new MuleConfigurationDecorator(muleConfiguration), globalElement);

                // Assumes the active workbench editor is a MultiPageMessageFlowEditor; the command
                // runs on its flow editor's stack, where rollback can later undo it.
                MultiPageMessageFlowEditor activeEditor = (MultiPageMessageFlowEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
                MessageFlowEditor owner =activeEditor.getFlowEditor();
                owner.getEditDomain().getCommandStack().execute(command);

                // Counted only after execute returns, so the count matches the commands on the
                // stack that rollback will undo.
                increment();

                activeEditor.getGlobalEditor().refresh();
                children.add(globalElement);
                updateEditor();
            }
        } finally  {
            GlobalRefEditor.closingDialog();
        }
    }

	/**
	 * Adds one to the head of the stack, the innermost open editor's count: [2, 5] becomes [3, 5].
	 * An empty stack makes getFirst throw NoSuchElementException.
	 */
	private static void increment() {
        int n =nCommandsExecuted.getFirst();
        nCommandsExecuted.removeFirst();
        n++;
        nCommandsExecuted.addFirst(n);
    }

    /**
     * Gathers every global element's name (by the helper's name property) and, for bean children,
     * its id, then tries the prefix with 1, 2, 3 and so on until one is unused: with parentName
     * "db" and "dbChild1" taken the result is "dbChild2"; with no parentName the prefix is
     * "BeanChild". The loop ends because the sets are finite.
     */
    private String selectChildName() {
        MuleConfiguration muleConfiguration = context.getMuleConfiguration();
        List<IMessageFlowEntity> globalEntries = muleConfiguration.getGlobalEntries();
        Set<String> names =new HashSet<String>();
        Set<String> ids =new HashSet<String>();
        boolean isBean =isBean();
        for (IMessageFlowEntity value : globalEntries) {
            if (value instanceof GlobalElement) {
                GlobalElement global = (GlobalElement) value;
                IReadOnlyPropertyCollection properties = global.getProperties();
                String name =PropertiesUtils.getPropertyValue(properties.getProperties(), helper.getFieldWithName());
                names.add(name);
                if (isBean) {
                    String id =PropertiesUtils.getPropertyValue(properties.getProperties(), "id");
                    ids.add(id);
                }
            }
        }
        int index=1;
        String childName=null;
        while(true) {
            String prefix=  (parentName==null?"BeanChild":parentName+"Child");
            childName = prefix + Integer.toString(index++);
            if (!names.contains(childName) && !ids.contains(childName)) {
                return childName;
            }
        }
    }

    /**
     * True only when the child type is exactly the Spring beans bean element type.
     */
    private boolean isBean() {
        return helper.getChildrenType().equals("http://www.springframework.org/schema/beans/bean");
    }

    /**
     * Does nothing without a selection. On OK, replaces the element's properties with the dialog's
     * result through an UpdatePropertiesCommand that keeps the previous collection, so the change
     * can be undone; the table input is reset so the labels show the new values.
     */
    protected void editSelected() {
        GlobalElement globalElement =getSelectedElement();
        if (globalElement == null) {
            return;
        }
        MultiPageMessageFlowEditor activeEditor = (MultiPageMessageFlowEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        MessageFlowEditor owner =activeEditor.getFlowEditor();


        GlobalRefEditor.openingNewDialog(true);
        try {
            GlobalElementDialog dialog= new GlobalElementDialog(Display.getCurrent().getActiveShell(), context.getProject(), globalElement, context::getMuleConfiguration);

            int open = dialog.open();
            if (open==Window.OK) {
                IReadOnlyPropertyCollection previous =globalElement.getProperties();
                PropertyCollection updated =dialog.getUpdatedProperties().asPropertyCollection();
                EntityDecorator<GlobalElement> decorator= new GlobalElementDecorator(globalElement);
                UpdatePropertiesCommand<GlobalElement> updateProperties = new UpdatePropertiesCommand<GlobalElement>(context.getProject(), owner.getModelRoot(), decorator ,previous,updated);
                owner.getEditDomain().getCommandStack().execute(updateProperties);
                increment();
                activeEditor.getGlobalEditor().refresh();
                updateEditor();

            }
        } finally  {
            GlobalRefEditor.closingDialog();
        }
    }

    private GlobalElement getSelectedElement() {
        IStructuredSelection selection = (IStructuredSelection) tableViewer.getSelection();
        GlobalElement globalElement =(GlobalElement) selection.getFirstElement();
        return globalElement;
    }

    /**
     * Deletes the selected child and, through deleteGlobal, every element linked below it, then
     * drops it from the table; nothing happens without a selection.
     */
    protected void deleteSelected() {
        GlobalElement globalElement =getSelectedElement();
        if (globalElement == null) {
            return;
        }

        MultiPageMessageFlowEditor activeEditor = (MultiPageMessageFlowEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        MessageFlowEditor owner =activeEditor.getFlowEditor();

        deleteGlobal(owner, globalElement, new HashSet<String>());

        activeEditor.getGlobalEditor().refresh();

        children.remove(globalElement);
        updateEditor();
    }

    /**
     * Depth-first cascade: finds child-type elements whose link property equals this element's
     * name, deletes each of them and their own children first, then deletes this element. Each
     * delete is one command and one increment, so A with children B and C, where B has child D,
     * runs four commands, with D before B and A last. The set of deleted names stops the recursion
     * when a name is met again.
     */
    private void deleteGlobal(MessageFlowEditor owner, GlobalElement globalElement,Set<String> deleted) {
        // Shadows the parentName field; here it is the name of the element being deleted.
        String parentName =PropertiesUtils.getPropertyValue(globalElement.getProperties().getProperties(),helper.getFieldWithName());
        if (deleted.contains(parentName)) {
            return;
        }
        deleted.add(parentName);
        MuleConfiguration muleConfiguration = context.getMuleConfiguration();
        List<IMessageFlowEntity> globalEntries = muleConfiguration.getGlobalEntries();
        String childType =helper.getChildrenType();
        // Matches are collected before any delete runs, so the scan of the entry list finishes
        // before commands start changing the configuration.
        Set<GlobalElement> elementsToDelete=new HashSet<GlobalElement>();
        for (IMessageFlowEntity value : globalEntries) {
            if (value instanceof GlobalElement) {
                GlobalElement global = (GlobalElement) value;
                String type = global.getType();
                if (type.equals(childType)) {
                    IReadOnlyPropertyCollection properties = global.getProperties();
                    String parent =PropertiesUtils.getPropertyValue(properties.getProperties(),  helper.getFieldWithLink());
                    if (parentName.equals(parent)) {
                        elementsToDelete.add(global);
                    }
                }
            }
        }
        for (GlobalElement elementToDelete : elementsToDelete) {
            deleteGlobal(owner, elementToDelete,deleted);
        }

        MuleConfigurationDecorator modelRoot = owner.getModelRoot();
        DeleteGlobalElementCommand command = new DeleteGlobalElementCommand(modelRoot,globalElement);
        owner.getEditDomain().getCommandStack().execute(command);
        increment();

    }


    @Override
    public AttributeHelper getHelper() {
        return helper;
    }

    /**
     * Reads the node's name property into parentName and rebuilds children from the
     * configuration's global elements of the child type whose link property equals it. When the
     * node has no properties it returns with parentName and children unchanged; with no name the
     * table ends up empty.
     */
    @Override
    public void loadFrom(IMessageFlowNode node, PropertyCollectionMap props) {
        MuleConfiguration muleConfiguration = context.getMuleConfiguration();
        List<IMessageFlowEntity> globalEntries = muleConfiguration.getGlobalEntries();
        String fieldWithParentName =helper.getFieldWithName();
        IReadOnlyPropertyCollection nodeProperties = node.getProperties();
        if (nodeProperties == null) {
            return;
        }
        parentName =PropertiesUtils.getPropertyValue(nodeProperties.getProperties(), fieldWithParentName);
        String childType = helper.getChildrenType();
        children.clear();
        if (parentName != null) {
            for (IMessageFlowEntity value : globalEntries) {
                if (value instanceof GlobalElement) {
                    GlobalElement global = (GlobalElement) value;
                    String type = global.getType();
                    if (type.equals(childType)) {
                        IReadOnlyPropertyCollection properties = global.getProperties();
                        String parent =PropertiesUtils.getPropertyValue(properties.getProperties(), helper.getFieldWithLink());
                        if (parentName.equals(parent)) {
                            children.add(global);
                        }
                    }
                }
            }
        }


        updateEditor();


    }

    /**
     * Passes a copy of children as the input, so later changes to the list show only after the
     * next call.
     */
    private void updateEditor() {
        tableViewer.setInput(children.toArray());
    }

    /**
     * Re-points every child's link property at the current value of the page's name field, so
     * renaming the parent keeps its children attached; each rewrite is one counted
     * UpdatePropertiesCommand.
     */
    @Override
    public void saveTo(IMessageFlowNode node, PropertyCollectionMap props) {
        // On a child page the children are also recorded in the static set that setParentPage
        // clears for top-level pages.
        if (parentPage.isChildPage()) {
            allCreatedChildren.addAll(children);

        }
	    IFieldEditor iFieldEditor = parentPage.getEditors().get(helper.getFieldWithName());

        // Without an AbstractFieldEditor for the name field the method returns before rewriting
        // links or touching the command counts.
        if (!(iFieldEditor instanceof AbstractFieldEditor)) {
            return;
        }

        String value =((AbstractFieldEditor)iFieldEditor ).getValue();


        MultiPageMessageFlowEditor activeEditor = (MultiPageMessageFlowEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        MessageFlowEditor owner =activeEditor.getFlowEditor();


        for(GlobalElement child :children) {
            IReadOnlyPropertyCollection previous = child.getProperties();

            // Copies the old properties so previous stays intact for undo, then replaces the link
            // property with the new value rather than adding a second one.
            PropertyCollection updated = previous.toPropertyCollectionMap().asPropertyCollection();
            PropertiesUtils.removePropertyWithName(updated.getProperties(),helper.getFieldWithLink());
            updated.getProperties().add(PropertiesUtils.create(helper.getFieldWithLink(),value));

            EntityDecorator<GlobalElement> decorator= new GlobalElementDecorator(child);
            UpdatePropertiesCommand<GlobalElement> updateProperties = new UpdatePropertiesCommand<GlobalElement>(context.getProject(), owner.getModelRoot(), decorator ,previous,updated);
            owner.getEditDomain().getCommandStack().execute(updateProperties);
            increment();
        }

        // Fold this editor's command count into the enclosing editor's count
        int first =nCommandsExecuted.getFirst();
        nCommandsExecuted.removeFirst();
        // With a stack of [3, 2] this leaves [5]: the enclosing editor inherits the three
        // commands, so its own rollback undoes them too. When this was the only entry, the count
        // is just dropped.
        if (!nCommandsExecuted.isEmpty()) {
            int second =nCommandsExecuted.getFirst();
            nCommandsExecuted.removeFirst();
            nCommandsExecuted.addFirst(first+second);
        }
        activeEditor.getGlobalEditor().refresh();

    }

    /**
     * Undoes as many commands from the flow editor's stack as this editor counted, newest first,
     * then pops its count; this relies on those commands being the most recent on the stack. A
     * count of 3 means three undo calls.
     */
    @Override
    public void rollback() {
        MultiPageMessageFlowEditor activeEditor = (MultiPageMessageFlowEditor) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
        MessageFlowEditor owner =activeEditor.getFlowEditor();
        for(int i=0;i<nCommandsExecuted.getFirst();i++) {
            owner.getEditDomain().getCommandStack().undo();
        }
        nCommandsExecuted.removeFirst();
        activeEditor.getGlobalEditor().refresh();
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }



    @Override
    public Control getControl() {
        return control;
    }


    /**
     * Always reports enabled; setEnabled below ignores its argument.
     */
    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    /**
     * Attaching a top-level page, not a child page, empties the shared allCreatedChildren set
     * before this editor uses it.
     */
    @Override
    public void setParentPage(AttributesPropertyPage parentPage) {
        if (!parentPage.isChildPage()) {
            allCreatedChildren.clear();
        }
        this.parentPage = parentPage;
    }

    @Override
    public AttributesPropertyPage getParentPage() {
        return parentPage;
    }

    @Override
    public Control getContentControl() {
        return control;
    }

    /**
     * Visited as a plain editor through visitDefault.
     */
    @Override
    public void accept(IFieldEditorVisitor visitor) {
        visitor.visitDefault(this);
    }
}
