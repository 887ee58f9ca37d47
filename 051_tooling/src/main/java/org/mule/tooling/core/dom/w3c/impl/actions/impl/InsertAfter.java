/*
 * Places the child directly after a given sibling. It finds the child element that follows that
 * sibling and inserts before it, or appends when there is none.
 */
package org.mule.tooling.core.dom.w3c.impl.actions.impl;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.INodeListWrapper;
import org.mule.tooling.core.dom.INodeWrapper;
import org.mule.tooling.core.dom.w3c.impl.AbstractNodeWrapperW3C;
import org.mule.tooling.core.dom.w3c.impl.ElementWrapperW3C;
import org.mule.tooling.core.dom.w3c.impl.W3CNodeUtils;
import org.mule.tooling.core.dom.w3c.impl.actions.AbstractAddChildAction;
import org.mule.tooling.core.runtime.server.ISchemaLocationLookup;

public class InsertAfter extends AbstractAddChildAction {

	private INodeWrapper afterNode;

	public InsertAfter(ElementWrapperW3C elementWrapperW3C, AbstractNodeWrapperW3C childNode, AbstractNodeWrapperW3C afterNode,
			ISchemaLocationLookup schemaLocationLookup) {
		super(elementWrapperW3C, childNode, schemaLocationLookup);
		this.afterNode = afterNode;
	}

	@Override
	public boolean doApply(ElementWrapperW3C parent) {
		// When the sibling sits at index i, the element at i + 1 is the insertion point; for child
		// elements [a, b, c] and afterNode a, the child goes before b.
		AbstractNodeWrapperW3C nextAfterW3cWrapper = (AbstractNodeWrapperW3C) findAfterNode(parent, afterNode);
		// A null result from findAfterNode makes the child go at the end instead.
		if(nextAfterW3cWrapper == null) {
			W3CNodeUtils.appendChild(parent.getNode(), child);
		}else {
			W3CNodeUtils.insertBefore(parent.getNode(), child, nextAfterW3cWrapper);
		}		
		
		return true;
	}

	private INodeWrapper findAfterNode(ElementWrapperW3C parent, INodeWrapper afterNode) {
		// Only child elements are scanned, so text or other non-element nodes are never chosen as
		// the insertion point.
		INodeListWrapper<IElementWrapper> elements = parent.getChildElements();
		int index;
		for (index = 0; index < elements.size(); index++) {
			IElementWrapper elementWrapper = elements.get(index);
			if (elementWrapper.equals(afterNode)) {
				break;
			}
		}
		return elements.get(index + 1);
	}
}
