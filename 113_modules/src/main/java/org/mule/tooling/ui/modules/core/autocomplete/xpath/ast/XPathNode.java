/*
 * Base node of the expression tree. It keeps an ordered list of children and a link back to the
 * parent. Subclasses supply a precedence, which the parser uses to place nodes, and a visitor
 * hook. Equality compares the node class and the children recursively, and the parent link plays
 * no part in it.
 */
package org.mule.tooling.ui.modules.core.autocomplete.xpath.ast;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.mule.tooling.utils.ListHelper;

public abstract class XPathNode
{

    private List<XPathNode> children = new ArrayList<XPathNode>();
    private XPathNode parent;

    /**
     * Sets the child's parent link but does not remove the child from any former parent's list, so
     * callers call removeChild on the old parent first. Returns this, so calls can be chained.
     */
    public XPathNode addChild(XPathNode node)
    {
        children.add(node);
        node.parent = this;
        return this;
    }

    /**
     * A read-only view, so children can only change through addChild and removeChild.
     */
    public List<XPathNode> getChildren()
    {
        return Collections.unmodifiableList(children);
    }

    /**
     * Left and right are the first and second children, if present.
     */
    public Optional<XPathNode> getLeft()
    {
        return ListHelper.get(getChildren(), 0);
    }

    public Optional<XPathNode> getRight()
    {
        return ListHelper.get(getChildren(), 1);
    }

    /**
     * Changes only this node's link and leaves both parents' child lists unchanged.
     */
    public void setParent(XPathNode parent)
    {
        this.parent = parent;
    }

    /**
     * List.remove uses equals(), so it drops the first child that is structurally equal to node,
     * which may not be node itself.
     */
    public void removeChild(XPathNode node)
    {
        children.remove(node);
        node.parent = null;
    }

    public XPathNode getParent()
    {
        return parent;
    }

    public XPathNode getRoot()
    {
        return parent == null ? this : parent.getRoot();
    }

    public abstract int getPrecedence();

    public XPathNode getLastChild()
    {
        return getChildren().isEmpty() ? null : getChildren().get(getChildren().size() - 1);
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + (getChildren().isEmpty() ? "" : " [\n" + children + "\n]");
    }

    public abstract void accept(IXPathNodeVisitor visitor);

    /**
     * Both equals and hashCode walk the whole subtree and ignore parent, so two equal-shaped
     * subtrees in different places count as equal.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + (children == null ? 0 : children.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        XPathNode other = (XPathNode) obj;
        if (children == null)
        {
            if (other.children != null)
            {
                return false;
            }
        }
        else if (!children.equals(other.children))
        {
            return false;
        }
        return true;
    }

}
