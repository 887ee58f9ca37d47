/*
 * Base for actions that place a wrapped child node under a parent element: subclasses supply the
 * placement in doApply, and apply wraps it. For an element child, apply places it only when
 * shouldShowElement allows. After a successful placement, it passes the child's qualified name and
 * the schema lookup to W3CNodeUtils.addNamespace on the document's root element.
 */
package org.mule.tooling.core.dom.w3c.impl.actions;

import org.mule.tooling.core.dom.IElementWrapper;
import org.mule.tooling.core.dom.w3c.impl.AbstractNodeWrapperW3C;
import org.mule.tooling.core.dom.w3c.impl.ElementWrapperW3C;
import org.mule.tooling.core.dom.w3c.impl.W3CNodeUtils;
import org.mule.tooling.core.runtime.server.ISchemaLocationLookup;

public abstract class AbstractAddChildAction implements IAddChildAction {

	protected ElementWrapperW3C element;
	protected AbstractNodeWrapperW3C child;
	private ISchemaLocationLookup schemaLocationLookup;

	public AbstractAddChildAction(ElementWrapperW3C element, AbstractNodeWrapperW3C child, ISchemaLocationLookup schemaLocationLookup) {
		this.element = element;
		this.child = child;
		this.schemaLocationLookup = schemaLocationLookup;
	}

	/**
	 * A hidden element child returns false without touching the tree, while non-element children
	 * skip both the visibility check and the namespace step.
	 */
	public boolean apply(ElementWrapperW3C parent) {
		boolean added = false;
		
		if(child instanceof ElementWrapperW3C) {
			ElementWrapperW3C childWrapperW3c = (ElementWrapperW3C) child;
			if(childWrapperW3c.shouldShowElement()) {
				added = doApply(parent);
				if(added) {
					// The root is taken from the element given to the constructor, not from the
					// parent passed to apply.
					IElementWrapper rootElement = element.getDocument().getRootElement();
					W3CNodeUtils.addNamespace(((ElementWrapperW3C) rootElement).getNode(), child.getQName(), schemaLocationLookup);
				}
			}
		}
		else {
			added = doApply(parent);
		}
		
		return added;
	}

	public AbstractNodeWrapperW3C getChild() {
		return child;
	}
	
	protected abstract boolean doApply(ElementWrapperW3C parent);

}
