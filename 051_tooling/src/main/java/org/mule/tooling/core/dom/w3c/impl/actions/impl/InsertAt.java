/*
 * Places the child at a position counted among the parent's child elements. It inserts before the
 * element now at that position, or appends when the position equals the count.
 */
package org.mule.tooling.core.dom.w3c.impl.actions.impl;

import org.mule.tooling.core.dom.w3c.impl.AbstractNodeWrapperW3C;
import org.mule.tooling.core.dom.w3c.impl.ElementWrapperW3C;
import org.mule.tooling.core.dom.w3c.impl.W3CNodeUtils;
import org.mule.tooling.core.dom.w3c.impl.actions.AbstractAddChildAction;
import org.mule.tooling.core.runtime.server.ISchemaLocationLookup;

public class InsertAt extends AbstractAddChildAction {

	/**
	 * Position counted among child elements only, fixed at construction.
	 */
	private int index;

	public InsertAt(ElementWrapperW3C element, int index, AbstractNodeWrapperW3C child, ISchemaLocationLookup schemaLocationLookup) {
		super(element, child, schemaLocationLookup);
		this.index = index;
	}

	@Override
	public boolean doApply(ElementWrapperW3C parent) {
		insertAt(parent, child, index);
		return true;
	}

	private void insertAt(ElementWrapperW3C element, AbstractNodeWrapperW3C child, int index) {
		int size = element.getChildElements().size();
		// Valid indexes run from 0 to size inclusive: with 3 child elements, index 3 appends,
		// index 1 goes before the second element, and 4 or -1 throw IndexOutOfBoundsException.
		if(index > size || index < 0) 
		{
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
		else if (size > index) {
			AbstractNodeWrapperW3C beforeNodeWrapper = (AbstractNodeWrapperW3C) element.getChildElements().get(index);
			W3CNodeUtils.insertBefore(element.getNode(), child, beforeNodeWrapper);
		}
		else if(size == index) {
			W3CNodeUtils.appendChild(element.getNode(), child);
		}
	}

	public int getIndex()
	{
		return this.index;
	}
	
}
