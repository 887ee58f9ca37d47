/*
 * Base for tree nodes that hold an ordered list of children. Adding and removing children keeps
 * each child's parent link in step with the list. Equality and hashing depend on the children
 * alone, and the location spans from the first child to the last.
 */
package org.mule.tooling.ui.modules.core.autocomplete.parser;

import java.util.LinkedList;

import org.apache.commons.collections.CollectionUtils;

public abstract class AbstractContainerNode implements IContainerAwareNode
{

	/**
	 * Shared with subclasses and returned directly by getChildren, so changes made through that
	 * list skip the parent bookkeeping done in addChild.
	 */
	protected LinkedList<IASTNode> innerElements = new LinkedList<IASTNode>();
	/**
	 * Only changed through setClosed; this class never reads it to block addChild.
	 */
	protected boolean closed;
	private IContainerAwareNode parent;

	@Override
	public void addChild(IASTNode child)
	{
		innerElements.add(child);
		child.setParent(this);
	}

	@Override
	public LinkedList<IASTNode> getChildren()
	{
		return innerElements;
	}

	@Override
	public boolean isClosed()
	{
		return closed;
	}

	@Override
	public void setClosed(boolean closed)
	{
		this.closed = closed;
	}

	/**
	 * LinkedList.removeLast throws NoSuchElementException when there are no children.
	 */
	@Override
	public IASTNode removeLastChild()
	{
		IASTNode removed = innerElements.removeLast();
		removed.setParent(null);
		return removed;
	}

	@Override
	public LinkedList<IASTNode> removeChildren()
	{
		// The children are copied first and the field is then replaced with a fresh list, so a
		// list obtained earlier from getChildren still holds the old children.
		LinkedList<IASTNode> removedChildren = new LinkedList<IASTNode>(innerElements);
		for (IASTNode iastNode : removedChildren) {
			iastNode.setParent(null);
		}
		innerElements = new LinkedList<IASTNode>();
		return removedChildren;
	}

	@Override
	public IContainerAwareNode getParent()
	{
		return parent;
	}

	@Override
	public void setParent(IContainerAwareNode parent)
	{
		this.parent = parent;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Only the children feed the hash; parent and the closed flag are ignored, which matches
		// equals.
		result = prime * result + ((innerElements == null) ? 0 : innerElements.hashCode());
		return result;
	}

	@Override
	public abstract String toString();

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AbstractContainerNode other = (AbstractContainerNode) obj;
		if (innerElements == null)
		{
			if (other.innerElements != null)
				return false;
		}
		else if (!CollectionUtils.isEqualCollection(innerElements, other.innerElements))
			return false;
		return true;
	}

	@Override
	public MELLocation getLocation()
	{
		if (getChildren().isEmpty())
		{
			return MELLocation.UNKNOWN_LOCATION;
		}
		MELLocation startLocation = getChildren().get(0).getLocation();
		MELLocation endLocation = getChildren().get(getChildren().size() - 1).getLocation();
		// With a first child at column 5, offset 10, length 3 and a last child at offset 20,
		// length 4, the result has column 8, offset 10 and length 20 - 10 + 4 = 14.
		return new MELLocation(startLocation.getColumn() + startLocation.getLength(),
				startLocation.getOffset(), endLocation.getOffset()
						- startLocation.getOffset() + endLocation.getLength(),
				startLocation.getDocument());
	}

}
