/*
 * Places the child as the last child of the parent element, with no position to compute.
 */
package org.mule.tooling.core.dom.w3c.impl.actions.impl;

import org.mule.tooling.core.dom.w3c.impl.AbstractNodeWrapperW3C;
import org.mule.tooling.core.dom.w3c.impl.ElementWrapperW3C;
import org.mule.tooling.core.dom.w3c.impl.W3CNodeUtils;
import org.mule.tooling.core.dom.w3c.impl.actions.AbstractAddChildAction;
import org.mule.tooling.core.runtime.server.ISchemaLocationLookup;

public class AppendChild extends AbstractAddChildAction {

	public AppendChild(ElementWrapperW3C element, AbstractNodeWrapperW3C child, ISchemaLocationLookup schemaLocationLookup) {
		super(element, child, schemaLocationLookup);
	}

	@Override
	public boolean doApply(ElementWrapperW3C parent) {
		W3CNodeUtils.appendChild(parent.getNode(), child);
		// Always reports success, so a visible element child always gets its namespace added by
		// the base class.
		return true;
	}

}
