/*
 * Navigates between sibling edit parts in a message-flow diagram. The get* methods first climb
 * from an edit part to its nearest lane or nested container with getContainerFrom. They then scan
 * that container's children to find the closest sibling before or after the edit part whose model
 * is a decorator wrapping a MessageFlowNode, skipping siblings with other models. The *FlowElement
 * variants unwrap that sibling's decorator to return the node itself. Siblings are matched by
 * identity and taken in the container's child order.
 */
package org.mule.tooling.messageflow.util;

import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.mule.tooling.messageflow.editpart.CompartmentLaneEditPart;
import org.mule.tooling.messageflow.editpart.EntityEditPart;
import org.mule.tooling.messageflow.editpart.NestedContainerEditPart;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MessageFlowNode;
import org.mule.tooling.model.messageflow.decorator.EntityDecorator;

public class MessageFlowNavegationUtils {

    /**
     * Returns the first sibling after editPart whose model passes isMessageFlowNode, or null if
     * editPart is not among the children or nothing qualifies. For example, with children
     * [A(node), B(other), C(editPart), D(other), E(node)] it returns E.
     */
    public static EntityEditPart<? extends MessageFlowEntity> findNextEditPart(EntityEditPart<?> container,
                                                                               EntityEditPart<? extends MessageFlowEntity> editPart) {

        EntityEditPart<? extends MessageFlowEntity> nextEntityEditPart = null;
        Iterator<?> iterator = container.getChildren().iterator();
        while (iterator.hasNext()) {
            Object childObject = iterator.next();

            if (!(childObject instanceof EntityEditPart))
                continue;

            if (childObject != editPart)
                continue;

            // Only the children after the match are read, and the outer loop always ends at the
            // break below.
            if (iterator.hasNext()) {
                Object next = iterator.next();
                if (next instanceof EntityEditPart) {

                    Object model = ((EntityEditPart<?>) next).getModel();

                    // A child that is not an EntityEditPart leaves model as the last one read,
                    // which is not a node, so the scan moves on past it.
                    while (!isMessageFlowNode(model) && iterator.hasNext()) {
                        next = iterator.next();
                        if (next instanceof EntityEditPart) {

                            model = ((EntityEditPart<?>) next).getModel();
                        }
                    }
                    if (isMessageFlowNode(model)) {
                        nextEntityEditPart = (EntityEditPart<?>) next;
                    }
                }
            }

            break;
        }
        return nextEntityEditPart;
    }

    /**
     * Looks for the closest sibling before the specified edit part whose model
     * is a {@link MessageFlowNode}
     * 
     * @return a {@link EntityEditPart}, null if not found
     */
    public static EntityEditPart<? extends MessageFlowEntity> findPreviousEditPart(EntityEditPart<?> container,
                                                                                   EntityEditPart<? extends MessageFlowEntity> editPart) {
        EntityEditPart<? extends MessageFlowEntity> entityEditPart = null;
        EntityEditPart<? extends MessageFlowEntity> previousEntityEditPart = null;
        List<EntityEditPart<?>> children = container.getChildren();
        if (children == null || children.size() <= 1) {
            return previousEntityEditPart;
        }

        // search the provided editPart
        // and get the previous MessageFlowNode
        for (Iterator<?> iterator = children.iterator(); iterator.hasNext();) {
            Object childObject = iterator.next();

            if (!(childObject instanceof EntityEditPart))
                continue;

            // entityEditPart still holds the EntityEditPart visited just before this child. It is
            // therefore recorded as a candidate before being overwritten, so the match itself is
            // never returned.
            if (entityEditPart != null) {
                Object model = entityEditPart.getModel();
                if (isMessageFlowNode(model)) {
                    previousEntityEditPart = entityEditPart;
                }
            }

            entityEditPart = (EntityEditPart<?>) childObject;
            if (entityEditPart == editPart) {
                break;
            }
        }

        return previousEntityEditPart;
    }

    public static EntityEditPart<? extends MessageFlowEntity> getPreviousFlowEditPart(
                                                                                     EntityEditPart<? extends MessageFlowEntity> editPart) {
        EntityEditPart<?> container = getContainerFrom(editPart);
        if (container != null) {
            return findPreviousEditPart(container, editPart);
        }
        return null;
    }

    public static MessageFlowNode getPreviousFlowElement(EntityEditPart<? extends MessageFlowEntity> editPart) {

        EntityEditPart<?> container = getContainerFrom(editPart);
        if (container != null) {
            // The sibling already passed isMessageFlowNode, so its decorator wraps a
            // MessageFlowNode and the cast below holds.
            EntityEditPart<? extends MessageFlowEntity> previousEditPart = findPreviousEditPart(container, editPart);
            if (previousEditPart != null) {
                Object model = previousEditPart.getModel();
                if (model instanceof EntityDecorator<?>) {
                    return (MessageFlowNode) ((EntityDecorator<?>) model).getEntity();
                }
            }
        }
        return null;
    }

    public static EntityEditPart<? extends MessageFlowEntity> getNextFlowEditPart(EntityEditPart<? extends MessageFlowEntity> editPart) {
        EntityEditPart<?> container = getContainerFrom(editPart);
        if (container != null) {
            return findNextEditPart(container, editPart);
        }
        return null;
    }

    public static MessageFlowNode getNextFlowElement(EntityEditPart<? extends MessageFlowEntity> editPart) {
        EntityEditPart<?> container = getContainerFrom(editPart);
        if (container != null) {
            // Despite its name, previousEditPart holds the following sibling here.
            EntityEditPart<? extends MessageFlowEntity> previousEditPart = findNextEditPart(container, editPart);
            if (previousEditPart != null) {
                Object model = previousEditPart.getModel();
                if (model instanceof EntityDecorator<?>) {
                    return (MessageFlowNode) ((EntityDecorator<?>) model).getEntity();
                }
            }
        }
        return null;
    }

    /**
     * Walks up the parent chain until it reaches a CompartmentLaneEditPart or
     * NestedContainerEditPart, or runs out of parents. The result is returned only if it is also
     * an EntityEditPart. A null editPart, or a chain with no such container, gives null.
     */
    public static EntityEditPart<?> getContainerFrom(EntityEditPart<? extends MessageFlowEntity> editPart) {

        EditPart parent = null;

        EditPart currentEditPart = editPart;
        if (currentEditPart != null) {
            do {
                parent = currentEditPart.getParent();
                currentEditPart = parent;
            } while (currentEditPart != null && !(parent instanceof CompartmentLaneEditPart)
                     && !(parent instanceof NestedContainerEditPart));
        }

        return parent instanceof EntityEditPart<?> ? ((EntityEditPart<?>) parent) : null;

    }

    /**
     * True only for an EntityDecorator whose wrapped entity is a MessageFlowNode. Anything else,
     * including null, gives false.
     */
    public static boolean isMessageFlowNode(Object model) {

        if (model instanceof EntityDecorator<?> && ((EntityDecorator<?>) model).getEntity() instanceof MessageFlowNode) {
            return true;
        }
        return false;
    }
}
