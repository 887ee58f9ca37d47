/*
 * Builds a composite with a toolbar above a single-column tree viewer, offering Add, Remove, Move
 * Up and Move Down both on the toolbar and in the tree's context menu. The constructor runs
 * createControl, which creates the toolbar first so it sits above the tree in the one-column grid
 * layout. Each action only focuses the composite and calls the IActionHandler set for it, so the
 * editing behaviour comes from handlers supplied through the setters. Rows come from a
 * TreeTableEditorContentProvider, so the viewer's input is expected to be a list of
 * TreeTableElement.
 */
package org.mule.tooling.ui.widgets.treetable;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.mule.tooling.ui.widgets.WidgetsImages;

public class TreeTableEditor extends Composite {
    private TreeViewer treeViewer;
    private IActionHandler addElement;
    private IActionHandler removeElement;
    private IActionHandler moveUpElement;
    private IActionHandler moveDownElement;
    private TreeViewerColumn nameColumn;

    public TreeTableEditor(Composite parent, int style) {
        super(parent, style);
        GridLayout gridLayout = new GridLayout();
        // Zero horizontal margin lets the toolbar and tree span the composite's full width.
        gridLayout.marginWidth = 0;
        setLayout(gridLayout);
        createControl(this);
    }

    protected void createControl(Composite parent) {
        MenuManager menuMgr = new MenuManager();
        // The toolbar is created before the tree viewer so it is laid out above it, and this call
        // also fills menuMgr with the actions later used for the context menu.
        createToolBar(parent, menuMgr);

        setTreeViewer(new TreeViewer(parent, 68354));
        // Hash lookup makes the viewer find items through the elements' equals and hashCode, so
        // those must stay stable while an element is shown.
        getTreeViewer().setUseHashlookup(true);
        getTreeViewer().getTree().setHeaderVisible(true);

        GridDataFactory.fillDefaults().align(4, 4).grab(true, true).applyTo(getTreeViewer().getControl());

        // Columns are added only after the viewer exists, because addColumns reads it through
        // getTreeViewer.
        addColumns();
        getTreeViewer().setContentProvider(new TreeTableEditorContentProvider());

        // The menu manager already holds the four actions, so right-clicking the tree offers the
        // same commands as the toolbar.
        getTreeViewer().getControl().setMenu(menuMgr.createContextMenu(getTreeViewer().getControl()));
    }

    public void addActions(ToolBarManager toolManager, MenuManager menuManager) {
        List<Action> actions = new ArrayList<Action>();
        // Each action focuses this composite, then calls the handler read at run time, so handlers
        // can be set any time after construction.
        actions.add(new Action("Add", WidgetsImages.ADD_IMAGE) {
            public void run() {
                setFocus();
                getAddElement().onActionPerform();
            }
        });
        actions.add(new Action("Remove", WidgetsImages.DELETE_IMAGE) {
            public void run() {
                setFocus();
                getRemoveElement().onActionPerform();
            }
        });
        actions.add(new Action("Move Up", WidgetsImages.getImageDescriptor("icons/move_up_16x16.gif")) {
            public void run() {
                setFocus();
                getMoveUpElement().onActionPerform();
            }
        });
        actions.add(new Action("Move Down", WidgetsImages.getImageDescriptor("icons/move_down_16x16.gif")) {
            public void run() {
                setFocus();
                getMoveDownElement().onActionPerform();
            }
        });

        // The same action instances go into both managers, so a toolbar button and its menu item
        // share one enabled state and one behaviour.
        for (Action action : actions) {
            toolManager.add(action);
            menuManager.add(action);
        }

    }

    public void createToolBar(Composite parent, MenuManager menuMgr) {
        ToolBarManager toolBarManager = new ToolBarManager();
        ToolBar toolBar = toolBarManager.createControl(parent);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(toolBar);

        addActions(toolBarManager, menuMgr);

        // Passing true forces the toolbar to build its items for the actions just added.
        toolBarManager.update(true);
    }

    public void addColumns() {
        // The viewer gets a single resizable column titled Name, 200 pixels wide.
        setNameColumn(new TreeViewerColumn(getTreeViewer(), 0));
        getNameColumn().getColumn().setResizable(true);
        getNameColumn().getColumn().setText("Name");
        getNameColumn().getColumn().setWidth(200);
    }

    public void setTreeViewer(TreeViewer treeViewer) {
        this.treeViewer = treeViewer;
    }

    public TreeViewer getTreeViewer() {
        return treeViewer;
    }

    public void setNameColumn(TreeViewerColumn namecolumn) {
        this.nameColumn = namecolumn;
    }

    public TreeViewerColumn getNameColumn() {
        return nameColumn;
    }

    public void setAddElement(IActionHandler addElement) {
        this.addElement = addElement;
    }

    public IActionHandler getAddElement() {
        return addElement;
    }

    public void setRemoveElement(IActionHandler removeElement) {
        this.removeElement = removeElement;
    }

    public IActionHandler getRemoveElement() {
        return removeElement;
    }

    public void setMoveUpElement(IActionHandler moveUpElement) {
        this.moveUpElement = moveUpElement;
    }

    public IActionHandler getMoveUpElement() {
        return moveUpElement;
    }

    public void setMoveDownElement(IActionHandler moveDownElement) {
        this.moveDownElement = moveDownElement;
    }

    public IActionHandler getMoveDownElement() {
        return moveDownElement;
    }

}
