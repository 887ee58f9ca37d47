/*
 * Detaches a wrapped node from a parent element by handing the parent's underlying DOM node to
 * W3CNodeUtils.removeChild.
 */
package org.mule.tooling.core.dom.w3c.impl.actions.impl;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.w3c.impl.AbstractNodeWrapperW3C;
import org.mule.tooling.core.dom.w3c.impl.ElementWrapperW3C;
import org.mule.tooling.core.dom.w3c.impl.W3CNodeUtils;
import org.mule.tooling.core.dom.w3c.impl.actions.IDeleteAction;

public class RemoveChild implements IDeleteAction {

	private AbstractNodeWrapperW3C oldChildNode;
	private ElementWrapperW3C element;

	public RemoveChild(ElementWrapperW3C element, AbstractNodeWrapperW3C oldChildNode) {
		this.element = element;
		this.oldChildNode = oldChildNode;
	}

	public void apply(IElementWrapper parent) {
		// The parent must be an ElementWrapperW3C; any other IElementWrapper makes this cast throw
		// ClassCastException.
		W3CNodeUtils.removeChild(((ElementWrapperW3C) parent).getNode(), oldChildNode);

	}

}
