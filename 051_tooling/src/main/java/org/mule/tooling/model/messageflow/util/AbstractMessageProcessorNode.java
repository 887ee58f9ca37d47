package org.mule.tooling.model.messageflow.util;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.mule.tooling.core.ModelUtils;
import org.mule.tooling.model.messageflow.MessageFlowEntity;
import org.mule.tooling.model.messageflow.MuleConfiguration;

/**
 * Abstract base implementation for {@link IMessageProcessorNode}s that maintains the relationship between this node and
 * other nodes.
 * 
 * @param <T> the type of the wrapped MessageFlowEntity
 */
public abstract class AbstractMessageProcessorNode<T extends MessageFlowEntity> implements IMessageProcessorNode<T> {

    /**
     * The parent, may be {@code null}, if this node is the root
     */
    protected IMessageProcessorNode<?> parent;
    /**
     * The list of children
     */
    protected List<IMessageProcessorNode<? extends MessageFlowEntity>> children;
    /**
     * Reference to the wrapped entity
     */
    protected T value;

    /**
     * Creates a new {@link AbstractMessageProcessorNode} with the given value
     * 
     * @param value The entity to wrap
     */
    public AbstractMessageProcessorNode(T value) {
        this.value = value;
        children = new ArrayList<>();
    }

    /**
     * Sets the parent node.
     * <p>
     * IMPORTANT: This method is package protected, to avoid setting a parent by hand, which would corrupt the model by
     * not adding this node to the list of children of it's new parent. Use {@link #addChild(IMessageProcessorNode)} to create
     * the links properly.
     * 
     * @param parent the parent node
     */
    void setParent(IMessageProcessorNode<?> parent) {
        this.parent = parent;
    }

    @Override
    public IMessageProcessorNode<? extends MessageFlowEntity> getParent() {
        return parent;
    }

    @Override
    public boolean hasChildren() {
        return !getChildren().isEmpty();
    }

    @Override
    public List<IMessageProcessorNode<?>> getChildren() {
        // Returns the node's own child list, not a copy.
        return (List) children;
    }

    @Override
    public IMessageProcessorNode<MuleConfiguration> getRoot() {
        // Walks up to the node with no parent. The cast assumes that top node wraps a
        // MuleConfiguration.
        return parent == null ? (IMessageProcessorNode<MuleConfiguration>) this : (IMessageProcessorNode<MuleConfiguration>) parent.getRoot();
    }

    @Override
    public void addChild(IMessageProcessorNode<?> child) {
        // A node can have only one parent, so it must be detached before being added elsewhere.
        // The cast when linking assumes every child extends this class.
        if (child.getParent() != null) {
            throw new IllegalStateException("Child element already has a parent");
        }
        children.add(child);
        ((AbstractMessageProcessorNode) child).setParent(this);
    }

    @Override
    public int getPosition() {
        // Comment siblings are not counted. For siblings [A, comment, B], B is at position 1. A
        // comment node itself, and the root, get -1.
        return getParent() != null ? getChildrenWithoutComments().indexOf(this) : -1;
    }

    /**
     * Only call this when a parent exists.
     */
    private List<IMessageProcessorNode<?>> getChildrenWithoutComments() {
        return this.getParent().getChildren().stream().filter(child -> !ModelUtils.isComment(child.getValue()))
                .collect(Collectors.toList());
    }

    @Override
    public boolean traverse(IMessageProcessorNode.Predicate predicate) {
        // Pre-order walk that stops at the first false. The children of a rejected node are never
        // offered to the predicate, and one rejection anywhere makes the whole call return false.
        boolean accept = predicate.accept(this);
        if (accept) {
            for (IMessageProcessorNode<?> child : getChildren()) {
                accept = child.traverse(predicate);
                if (!accept) {
                    break;
                }
            }
        }
        return accept;
    }

    @Override
    public IMessageProcessorNode<?> getFirstChild() {
        return getChildren().isEmpty() ? null : getChildren().get(0);
    }

    @Override
    public IMessageProcessorNode<?> getLastChild() {
        return getChildren().isEmpty() ? null : getChildren().get(getChildren().size() - 1);
    }

    @Override
    public IMessageProcessorNode<?> getPrevious() {
        if (parent != null) {
            // Sibling lookup is delegated to the parent, and the root has no siblings.
            return ((AbstractMessageProcessorNode) parent).getPreviousOf(this);
        }
        return null;
    }

    abstract IMessageProcessorNode<?> getNextOf(IMessageProcessorNode<?> node);

    abstract IMessageProcessorNode<?> getPreviousOf(IMessageProcessorNode<?> node);

    @Override
    public IMessageProcessorNode<?> getNext() {
        if (parent != null) {
            return ((AbstractMessageProcessorNode) parent).getNextOf(this);
        }
        return null;
    }

    @Override
    public T getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        // Equality and hash depend only on the wrapped value, not on parent or position. So in
        // getPosition, indexOf finds the first sibling wrapping an equal value.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((value == null) ? 0 : value.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        AbstractMessageProcessorNode<?> other = (AbstractMessageProcessorNode<?>) obj;
        if (value == null) {
            if (other.value != null) {
                return false;
            }
        } else if (!value.equals(other.value)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
