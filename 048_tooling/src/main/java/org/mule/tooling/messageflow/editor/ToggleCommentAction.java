/*
 * Provides a workbench action that toggles the comment state of the message flow node that was
 * selected when the action was built. The constructor fixes the node from the active flow editor,
 * installs a visitor and builds the menu label with the current key binding. Enablement and run
 * each build a new command by having the node accept the visitor and taking the command it
 * produced. With no single selected node there is no command, so the action is disabled.
 */
package org.mule.tooling.messageflow.editor;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.keys.IBindingService;
import org.mule.tooling.messageflow.command.ToggleCommentVisitor;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.MessageFlowNode;

public class ToggleCommentAction extends WorkbenchPartAction {
    private static final String TOOLTIP_TEXT = "Toggle comment for the selected processors";

    public static final String ID = "org.mule.tooling.messageflow.editor.comment";

    private ToggleCommentVisitor visitor;

    private MessageFlowNode node;

    public ToggleCommentAction(IWorkbenchPart part) {
        super(part);
        setDescription(TOOLTIP_TEXT);
        setId(ID);
        IBindingService svc =
                (IBindingService) PlatformUI.getWorkbench().getAdapter(IBindingService.class);
        String binding = svc.getBestActiveBindingFormattedFor(ID);
        // The ampersand marks T as the mnemonic and the tab separates the label from the
        // accelerator text; with no active binding the label just ends in a tab.
        StringBuilder menuText = new StringBuilder("&Toggle Comment\t");
        if (binding != null) {
            menuText.append(binding);
        }
        setText(menuText.toString());
        setVisitor(new ToggleCommentVisitor());
        // The node is read only once, here, so later selection changes do not retarget this action
        // instance.
        setNode(getSelectedNode());
    }

    private MessageFlowNode getSelectedNode() {
        MessageFlowEditor activeFlowEditor = MessageFlowUtils.getFlowEditorFromActivePage();
        // Yields null when there is no active flow editor, when several entities are selected, or
        // when none is; the cast assumes the single selected entity is a MessageFlowNode.
        if (activeFlowEditor != null && !activeFlowEditor.hasMultipleSelectedEntities()
                && activeFlowEditor.getSelectedEntity().isPresent()) {
            return (MessageFlowNode) ((EntityEditPart<?>) activeFlowEditor.getSelectedEntity().get()).getEntity();
        }
        return null;
    }

    protected Command createToggleCommentCommand() {
        // No single node was selected when the action was created
        if (getNode() == null) {
            return null;
        }
        // Each call visits the node again, so the enablement check and run each get their own
        // command instead of sharing one.
        getNode().accept(getVisitor());
        return getVisitor().consumeGeneratedCommand();
    }

    @Override
    public void run() {
        execute(createToggleCommentCommand());
    }

    @Override
    protected boolean calculateEnabled() {
        Command cmd = createToggleCommentCommand();
        if (cmd == null) {
            return false;
        }
        return cmd.canExecute();
    }

    public void setVisitor(ToggleCommentVisitor visitor) {
        this.visitor = visitor;
    }

    public ToggleCommentVisitor getVisitor() {
        return visitor;
    }

    public void setNode(MessageFlowNode node) {
        this.node = node;
    }

    public MessageFlowNode getNode() {
        return node;
    }
}
