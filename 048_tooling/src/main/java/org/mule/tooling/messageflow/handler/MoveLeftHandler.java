/*
 * Handles a command that moves the editor selection from the selected entity edit part to the
 * element on its left. execute reads the active flow editor's selection. Unless the first element
 * is a flow or subflow, it hands that element to selectLeftElementOf. That method asks the
 * navigation utility for the previous flow edit part. When there is none, it falls back to
 * guessElementOnTheLeft on the parent, which picks a target by the parent's model type through a
 * visitor and may recurse up or down the edit part tree.
 */
package org.mule.tooling.messageflow.handler;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.gef.EditPart;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.mule.tooling.messageflow.editor.MessageFlowEditor;
import org.mule.tooling.messageflow.editpart.ContainerEditPart;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.util.MessageFlowNavegationUtils;
import org.mule.tooling.messageflow.util.MessageFlowUtils;
import org.mule.tooling.model.messageflow.Compartment;
import org.mule.tooling.model.messageflow.CompartmentLane;
import org.mule.tooling.model.messageflow.Container;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.NestedContainer;
import org.mule.tooling.model.messageflow.util.MessageFlowEntityVisitorAdapter;
import org.mule.tooling.utils.ObjectHolder;

public class MoveLeftHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        MessageFlowEditor messageFlowEditor = MessageFlowUtils.getFlowEditorFromActivePage();
        IStructuredSelection selection = (IStructuredSelection) messageFlowEditor.getSelection();
        if (!selection.isEmpty()) {
            Object firstElement = selection.getFirstElement();
            // A selection whose first element is not an entity edit part, or is a flow or subflow
            // part, leaves the selection unchanged and returns null.
            if (firstElement instanceof EntityEditPart && !MessageFlowUtils.isFlowOrSubflowEditPart((EditPart) firstElement)) {
                EntityEditPart<? extends MessageFlowEntity> editPart = (EntityEditPart) firstElement;
                selectLeftElementOf(messageFlowEditor, editPart);
            }
        }
        return null;
    }

    protected void selectLeftElementOf(MessageFlowEditor messageFlowEditor, EditPart editPart) {
        ObjectHolder<EntityEditPart> target = new ObjectHolder<>();
        // The previous part in flow order is preferred; guessing from the structure is only the
        // fallback when this returns null.
        EntityEditPart<? extends MessageFlowEntity> leftEditPart = MessageFlowNavegationUtils.getPreviousFlowEditPart((EntityEditPart) editPart);
        if (target.isNull()) {
            if (leftEditPart != null) {
                target.set(leftEditPart);
            } else {
                // The search starts from the parent rather than the part itself, because the part
                // has no predecessor at its own level, so the left neighbour has to come from the
                // enclosing structure.
                target.set(guessElementOnTheLeft(messageFlowEditor, editPart.getParent()));
            }
        }
        // When the guess also produces nothing, the current selection is left as it is.
        if (!target.isNull()) {
            // The target is revealed before it is selected, so the viewer scrolls to it as it
            // becomes the selection.
            messageFlowEditor.getViewer().reveal((EditPart) target.get());
            messageFlowEditor.setSelection(new StructuredSelection(target.get()));
        }
    }

    
    /**
     * Scans the children of childElement in order and returns the last child of the first one that
     * has children, or null when none do. For example, children [A (empty), B with [x, y]] give y.
     * Every child is cast to EditPart and the result to EntityEditPart, so both casts must hold.
     */
    protected EntityEditPart<?> guessInnerLeftElement(EditPart childElement) {
        EntityEditPart<?> target = null;
        List<?> children = childElement.getChildren();
        if (!children.isEmpty()) {
            for (Object child : children) {
                EditPart entityEditPart = (EditPart) child;
                List<?> compartmentLaneChildren = entityEditPart.getChildren();
                if (!compartmentLaneChildren.isEmpty()) {
                    target = (EntityEditPart) compartmentLaneChildren.get(compartmentLaneChildren.size() - 1);
                    break;
                }
            }
        }
        return target;
    }

    /**
     * Picks the edit part to move to by the type of editPart's entity, using a visitor that writes
     * into the holder. The holder is needed because the anonymous visitor cannot assign a local
     * variable. When editPart is not an EntityEditPart, no visitor runs and the holder's value is
     * returned as is.
     */
    protected EntityEditPart<?> guessElementOnTheLeft(final MessageFlowEditor messageFlowEditor, final EditPart editPart) {
        final ObjectHolder<EntityEditPart<?>> target = new ObjectHolder<>();
        if (editPart instanceof EntityEditPart<?>) {
            final EntityEditPart<?> entityEditPart = (EntityEditPart<?>) editPart;
            entityEditPart.getEntity().accept(new MessageFlowEntityVisitorAdapter() {

                @Override
                public void visitContainer(Container container) {
                    // A container with lanes recurses into its last lane, so moving left into a
                    // container lands at the end of its last lane. A container with no lanes is
                    // selected itself.
                    ContainerEditPart containerEditPart = (ContainerEditPart) entityEditPart;
                    List<?> lanes = containerEditPart.getChildren();
                    if (!lanes.isEmpty()) {
                        target.set(guessElementOnTheLeft(messageFlowEditor, (EditPart) lanes.get(lanes.size() - 1)));
                    } else {
                        target.set(containerEditPart);
                    }
                }

                @Override
                public void visitNestedContainer(NestedContainer nestedContainer) {
                    // Chooses the sibling to the left and wraps to the last sibling when this one
                    // is first. For example, with siblings [N0, N1, N2], starting at N0 gives N2
                    // and starting at N2 gives N1. The chosen sibling's last child becomes the
                    // target; an empty sibling sets nothing.
                    List<?> brothers = entityEditPart.getParent().getChildren();
                    int indexOf = brothers.indexOf(entityEditPart);
                    EntityEditPart<?> leftNestedContainer;
                    if (indexOf - 1 >= 0) {
                        leftNestedContainer = (EntityEditPart<?>) brothers.get(indexOf - 1);
                    } else {
                        leftNestedContainer = (EntityEditPart<?>) brothers.get(brothers.size() - 1);
                    }
                    List<?> children = leftNestedContainer.getChildren();
                    if (CollectionUtils.isNotEmpty(children)) {
                        target.set((EntityEditPart<?>) children.get(children.size() - 1));
                    }
                }

                @Override
                public void visitCompartment(Compartment compartment) {
                    // A compartment has no left neighbour of its own here, so the search repeats
                    // from its parent.
                    target.set(guessElementOnTheLeft(messageFlowEditor, entityEditPart.getParent()));
                }

                @Override
                public void visitCompartmentLane(CompartmentLane lane) {
                    // Uses the same wrap-around choice of neighbour as nested containers, then
                    // takes the chosen lane's last child directly, without the emptiness check
                    // used above.
                    List<?> brothers = entityEditPart.getParent().getChildren();
                    int indexOf = brothers.indexOf(entityEditPart);
                    EntityEditPart<?> leftNestedContainer;
                    if (indexOf - 1 >= 0) {
                        leftNestedContainer = (EntityEditPart<?>) brothers.get(indexOf - 1);
                    } else {
                        leftNestedContainer = (EntityEditPart<?>) brothers.get(brothers.size() - 1);
                    }
                    List<?> children = leftNestedContainer.getChildren();
                    target.set((EntityEditPart<?>) children.get(children.size() - 1));
                }
            });
        }
        return target.get();
    }
}
