/*
 * Places the child directly before a given reference node inside the parent element, passing that
 * reference unchanged to W3CNodeUtils.insertBefore.
 */
package org.mule.tooling.core.dom.w3c.impl.actions.impl;

import org.mule.tooling.core.dom.w3c.impl.AbstractNodeWrapperW3C;
import org.mule.tooling.core.dom.w3c.impl.ElementWrapperW3C;
import org.mule.tooling.core.dom.w3c.impl.W3CNodeUtils;
import org.mule.tooling.core.dom.w3c.impl.actions.AbstractAddChildAction;
import org.mule.tooling.core.runtime.server.ISchemaLocationLookup;

public class InsertBefore extends AbstractAddChildAction {

	private AbstractNodeWrapperW3C beforeNode;

	public InsertBefore(ElementWrapperW3C element, AbstractNodeWrapperW3C childNode, AbstractNodeWrapperW3C beforeNode,
			ISchemaLocationLookup schemaLocationLookup) {
		super(element, childNode, schemaLocationLookup);
		this.beforeNode = beforeNode;
	}

	@Override
	public boolean doApply(ElementWrapperW3C parent) 
	{
		W3CNodeUtils.insertBefore(parent.getNode(), child, beforeNode);	
		// Always returns true, so the base class adds the namespace whenever an element child is
		// visible.
		return true;
	}

}
