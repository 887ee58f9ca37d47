/*
 * Handles a command that moves the selection to the element on the right of the selected entity
 * edit part. execute passes the first selected entity edit part to selectRightElementOf, which
 * reveals and selects whatever guessElementOnTheRight returns. guessElementOnTheRight first picks
 * a target by entity type through a visitor. If that sets nothing, it asks the navigation utility
 * for the next flow edit part. If there is still none, it repeats the search from the parent, so
 * the walk climbs until a part is found or the parent is no longer an entity edit part.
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

public class MoveRightHandler extends AbstractHandler {

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        MessageFlowEditor messageFlowEditor = MessageFlowUtils.getFlowEditorFromActivePage();
        IStructuredSelection selection = (IStructuredSelection) messageFlowEditor.getSelection();
        if (!selection.isEmpty()) {
            Object firstElement = selection.getFirstElement();
            // Any entity edit part is accepted here, flows and subflows included.
            if (firstElement instanceof EntityEditPart<?>) {
                EntityEditPart<? extends MessageFlowEntity> editPart = (EntityEditPart<? extends MessageFlowEntity>) firstElement;
                selectRightElementOf(messageFlowEditor, editPart);
            }
        }
        return null;
    }

    protected void selectRightElementOf(MessageFlowEditor messageFlowEditor, EntityEditPart editPart) {
        EntityEditPart<?> guessElementOnTheRight = guessElementOnTheRight(messageFlowEditor, editPart);
        // A null result means nothing lies to the right, and the selection is left unchanged.
        if (guessElementOnTheRight != null) {
            messageFlowEditor.getViewer().reveal(guessElementOnTheRight);
            messageFlowEditor.setSelection(new StructuredSelection(guessElementOnTheRight));
        }
    }

    /**
     * Scans the children of childElement in order and returns the first child of the first one
     * that has children, or null when none do. For example, children [A (empty), B with [x, y]]
     * give x.
     */
    protected EntityEditPart<?> guessInnerRightElement(EditPart childElement) {
        EntityEditPart<?> target = null;
        List<?> children = childElement.getChildren();
        if (!children.isEmpty()) {
            for (Object child : children) {
                EditPart entityEditPart = (EditPart) child;
                List<?> compartmentLaneChildren = entityEditPart.getChildren();
                if (!compartmentLaneChildren.isEmpty()) {
                    target = (EntityEditPart) compartmentLaneChildren.get(0);
                    break;
                }
            }
        }
        return target;
    }

    protected EntityEditPart<?> guessElementOnTheRight(final MessageFlowEditor messageFlowEditor, final EntityEditPart<?> editPart) {
        // This is where the upward climb stops: a null part, or a parent that is not an
        // EntityEditPart, returns null.
        if (editPart != null && editPart.getParent() instanceof EntityEditPart<?>) {
            final ObjectHolder<EntityEditPart<?>> target = new ObjectHolder<>();
            final EntityEditPart<?> parent = (EntityEditPart<?>) editPart.getParent();
            editPart.getEntity().accept(new MessageFlowEntityVisitorAdapter() {

                // Containers set nothing, so they go straight to the next-flow-part lookup below.
                @Override
                public void visitContainer(Container container) {
                }

                @Override
                public void visitNestedContainer(NestedContainer nestedContainer) {
                    // Steps to the next sibling and wraps to the first after the last. For
                    // example, with siblings [N0, N1], starting at N1 gives N0. The target is that
                    // sibling's first child, or the sibling itself when it has no children.
                    List<?> children = parent.getChildren();
                    int indexOf = children.indexOf(editPart);
                    if (children.size() > indexOf + 1) {
                        EntityEditPart<?> nestedContainerOnTheLeft = (EntityEditPart<?>) children.get(indexOf + 1);
                        target.set(nestedContainerOnTheLeft.getChildren().isEmpty() ? nestedContainerOnTheLeft : (EntityEditPart<?>) nestedContainerOnTheLeft.getChildren()
                                .get(0));
                    } else {
                        EntityEditPart<?> nestedContainerOnTheLeft = (EntityEditPart<?>) children.get(0);
                        target.set(nestedContainerOnTheLeft.getChildren().isEmpty() ? nestedContainerOnTheLeft : (EntityEditPart<?>) nestedContainerOnTheLeft.getChildren()
                                .get(0));
                    }
                }

                @Override
                public void visitCompartment(Compartment compartment) {
                    // Compartments and lanes defer to their parent, so moving right from inside
                    // them climbs to the enclosing part.
                    target.set(guessElementOnTheRight(messageFlowEditor, parent));

                }

                @Override
                public void visitCompartmentLane(CompartmentLane lane) {
                    target.set(guessElementOnTheRight(messageFlowEditor, parent));
                }
            });

            // Runs only when the visitor left the holder empty, such as for containers, or a
            // nested container's target.
            if (target.isNull()) {
                EntityEditPart<? extends MessageFlowEntity> rightEditPart = MessageFlowNavegationUtils.getNextFlowEditPart(editPart);

                if (rightEditPart != null) {
                    target.set(rightEditPart);
                } else {
                    // No next part exists at this level, so the same search repeats one level up.
                    target.set(guessElementOnTheRight(messageFlowEditor, parent));
                }
            }
            return target.get();
        }
        return null;
    }
}
