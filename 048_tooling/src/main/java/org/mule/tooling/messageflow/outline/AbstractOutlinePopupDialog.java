/*
 * Quick-outline popup whose title area is a filter text box and whose body is a tree of message
 * processor nodes. Typing narrows the tree through a pattern filter; pressing Enter or opening a
 * tree item closes the popup and jumps to the chosen node. Subclasses supply the tree input and
 * find or open the flow editor for a node. The dialog then opens, reveals and selects the node's
 * edit part there.
 */
package org.mule.tooling.messageflow.outline;

import java.util.Optional;

import org.eclipse.gef.Request;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.model.messageflow.util.IMessageProcessorNode;

public abstract class AbstractOutlinePopupDialog extends PopupDialog {

    private TreeViewer treeViewer;
    private PatternFilter filter;
    private Text filterText;

    public AbstractOutlinePopupDialog(Shell parent, int shellStyle, boolean takeFocusOnOpen, boolean persistSize,
            boolean persistLocation, boolean showDialogMenu, boolean showPersistActions, String titleText,
            String infoText) {
        super(parent, shellStyle, takeFocusOnOpen, persistSize, persistLocation, showDialogMenu, showPersistActions,
                titleText, infoText);
    }

    public AbstractOutlinePopupDialog(Shell parent) {
        // Resizable info-popup style; takes focus, remembers size but not location, shows the
        // dialog menu and persist actions, and has no title or info text.
        this(parent, PopupDialog.INFOPOPUPRESIZE_SHELLSTYLE, true, true, false, true, true, null, null);
    }

    @Override
    protected Control createTitleControl(Composite parent) {
        filterText = new Text(parent, SWT.NONE);
        Dialog.applyDialogFont(filterText);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalAlignment = GridData.FILL;
        data.verticalAlignment = GridData.CENTER;
        filterText.setLayoutData(data);

        filterText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                // Each edit resets the pattern and refreshes the tree, so every item is filtered
                // again against the whole current text.
                filter.setPattern(filterText.getText());
                treeViewer.refresh();
            }

        });

        filterText.addKeyListener(new KeyListener() {

            @Override
            public void keyReleased(KeyEvent e) {

            }

            @Override
            public void keyPressed(KeyEvent e) {
                // Enter, from the main or keypad key, jumps to the tree's selection. Either arrow
                // key moves focus into the tree for navigation, and Escape closes the popup.
                if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
                    goToSelectedElement();
                }
                if (e.keyCode == SWT.ARROW_DOWN) {
                    treeViewer.getTree().setFocus();
                }
                if (e.keyCode == SWT.ARROW_UP) {
                    treeViewer.getTree().setFocus();
                }
                if (e.character == SWT.ESC) {
                    dispose();
                }
            }
        });

        return parent;
    }

    /**
     * Does nothing when no node is selected. The popup closes before the editor is looked up, and
     * the node is selected only if the subclass returns an editor.
     */
    private void goToSelectedElement() {
        var selectedElement = getSelectedElement();
        if (selectedElement != null) {
            dispose();
            var flowEditor = getAndOpenFlowEditorForElement(selectedElement);
            flowEditor.ifPresent(fe -> selectNodeInFlowEditor(selectedElement, fe));
        }
    }

    protected abstract Optional<MessageFlowEditor> getAndOpenFlowEditorForElement(
            IMessageProcessorNode<?> selectedElement);

    /**
     * Finds the edit part for the node's model value in the viewer's registry and leaves the
     * editor untouched if none exists. Otherwise it sends an open request, scrolls the part into
     * view and makes it the selection.
     */
    private void selectNodeInFlowEditor(IMessageProcessorNode<?> node, MessageFlowEditor flowEditor) {
        EntityEditPart<?> editPart = MessageFlowEditor.findEditPartInRegistry(flowEditor.getViewer(), node.getValue());
        if (editPart != null) {
            editPart.performRequest(new Request("open"));
            flowEditor.getViewer().reveal(editPart);
            flowEditor.setSelection(new StructuredSelection(editPart));
        }
    }

    /**
     * Returns null before the tree exists, when nothing is selected, or when the first item is not
     * a message processor node. Only the first item of a multi-selection counts.
     */
    protected IMessageProcessorNode<?> getSelectedElement() {
        if (treeViewer == null) {
            return null;
        }
        IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();

        Object element = selection.getFirstElement();
        if (!(element instanceof IMessageProcessorNode)) {
            return null;
        }
        return (IMessageProcessorNode<?>) element;
    }

    private void dispose() {
        close();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        treeViewer = createTreeViewer(parent);
        treeViewer.setContentProvider(new OutlineContentProvider());
        treeViewer.setLabelProvider(new OutlineLabelProvider());
        var treeViewerInput = getTreeViewerInput();
        treeViewer.setInput(treeViewerInput);
        // Shows the root items with their children expanded.
        treeViewer.expandToLevel(2);
        return parent;
    }

    protected abstract Object getTreeViewerInput();

    private TreeViewer createTreeViewer(Composite parent) {
        TreeViewer treeViewer = new TreeViewer(parent, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        // Kept in a field so the filter text listener can change its pattern.
        this.filter = new PatternFilter();
        treeViewer.addFilter(this.filter);
        Tree tree = treeViewer.getTree();
        GridData gd = new GridData(GridData.FILL_BOTH);
        tree.setLayoutData(gd);
        gd.minimumWidth = 300;
        gd.minimumHeight = 350;
        // Opening an item, for example by double-click, jumps just like Enter in the filter box.
        treeViewer.addOpenListener(new IOpenListener() {

            @Override
            public void open(OpenEvent event) {
                goToSelectedElement();
            }
        });

        return treeViewer;
    }

}
