/*
 * Handles a command that moves the selection upward from the selected entity edit part.
 * selectUpElement dispatches on the entity's model type. Containers move to the previous sibling,
 * wrapping to the last. Compartments, nested containers and splitter nodes select their parent.
 * Lanes rerun the dispatch on their parent. Pattern nodes in a lane or nested container move to
 * the sibling before it. Each move ends in select, which sets the selection and then reveals it.
 */
package org.mule.tooling.messageflow.handler;

import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.gef.EditPart;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editpart.CompartmentLaneEditPart;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.editpart.NestedContainerEditPart;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.PatternNode;
import org.mule.tooling.model.messageflow.SplitterNode;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitorAdapter;

public class MoveUpHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        MessageFlowEditor messageFlowEditor = MessageFlowUtils.getFlowEditorFromActivePage();
        IStructuredSelection selection = (IStructuredSelection) messageFlowEditor.getSelection();
        if (!selection.isEmpty()) {
            Object firstElement = selection.getFirstElement();
            if (firstElement instanceof EntityEditPart<?>) {
                EntityEditPart<? extends MessageFlowEntity> editPart = (EntityEditPart<? extends MessageFlowEntity>) firstElement;
                selectUpElement(messageFlowEditor, editPart);
            }
        }
        return null;
    }

    protected void selectUpElement(final MessageFlowEditor messageFlowEditor, final EntityEditPart<? extends MessageFlowEntity> editPart) {
        editPart.getEntity().accept(new MessageFlowEntityVisitorAdapter() {

            @Override
            public void visitContainer(Container container) {
                selectUpContainer(messageFlowEditor, editPart);
            }

            @Override
            public void visitCompartment(Compartment compartment) {
                selectParent(messageFlowEditor, editPart);
            }

            @Override
            public void visitNestedContainer(NestedContainer nestedContainer) {
                selectParent(messageFlowEditor, editPart);
            }

            @Override
            public void visitCompartmentLane(CompartmentLane lane) {
                // A lane has no upward move of its own, so the whole dispatch runs again for its
                // parent, which must be an entity edit part for the cast.
                selectUpElement(messageFlowEditor, (EntityEditPart<? extends MessageFlowEntity>) editPart.getParent());
            }

            @Override
            public void visitPatternNode(PatternNode patternNode) {
                // A pattern node whose parent is neither a lane nor a nested container changes
                // nothing.
                EditPart parent = editPart.getParent();
                if (parent instanceof CompartmentLaneEditPart) {
                    EditPart compartmentEditPart = parent.getParent();
                    List<?> compartmentLanes = compartmentEditPart.getChildren();
                    int indexOf = compartmentLanes.indexOf(parent);
                    // For example, with lanes [L0, L1, L2], a node in L1 selects L0. A node in L0
                    // goes past the compartment and selects the compartment's own parent.
                    if (indexOf > 0) {
                        select(messageFlowEditor, (EditPart) compartmentLanes.get(indexOf - 1));
                    } else {
                        selectParent(messageFlowEditor, compartmentEditPart);
                    }
                }
                if (parent instanceof NestedContainerEditPart) {
                    EditPart compartmentEditPart = parent.getParent();
                    List<?> compartmentLanes = compartmentEditPart.getChildren();
                    int indexOf = compartmentLanes.indexOf(parent);
                    if (indexOf > 0) {
                        select(messageFlowEditor, (EditPart) compartmentLanes.get(indexOf - 1));
                    } else {
                        // Unlike the lane case, at the first nested container the container's
                        // parent is selected, not its grandparent.
                        select(messageFlowEditor, compartmentEditPart);
                    }
                }
            }

            @Override
            public void visitSplitterNode(SplitterNode splitterNode) {
                selectParent(messageFlowEditor, editPart);
            }
        });
    }

    protected void selectUpContainer(final MessageFlowEditor messageFlowEditor, final EntityEditPart<? extends MessageFlowEntity> editPart) {
        List<?> children = editPart.getParent().getChildren();
        int indexOfContainer = children.indexOf(editPart);
        // Steps to the previous sibling and wraps to the last. For example, with children [F0, F1,
        // F2], F1 gives F0 and F0 gives F2. An index of -1, for a part not found among the
        // children, also picks the last.
        int botoomFlowIndex = (indexOfContainer > 0) ? indexOfContainer - 1 : children.size() - 1;
        EditPart element = (EditPart) children.get(botoomFlowIndex);
        select(messageFlowEditor, element);
    }

    /**
     * Here the selection is set before the reveal, the reverse of the order used by the left and
     * right handlers.
     */
    protected void select(MessageFlowEditor messageFlowEditor, EditPart element) {
        messageFlowEditor.setSelection(new StructuredSelection(element));
        messageFlowEditor.getViewer().reveal(element);
    }

    protected void selectParent(final MessageFlowEditor messageFlowEditor, final EditPart editPart) {
        EditPart parent = editPart.getParent();
        select(messageFlowEditor, parent);
    }
}
