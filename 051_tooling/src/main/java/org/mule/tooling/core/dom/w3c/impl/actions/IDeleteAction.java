/*
 * Contract for removing a node from a given parent element.
 */
package org.mule.tooling.core.dom.w3c.impl.actions;

import org.mule.tooling.core.dom.IElementWrapper;

public interface IDeleteAction {

	void apply(IElementWrapper parent);

}
