/*
 * Contract for placing one child node under a parent element and reporting whether it was added.
 */
package org.mule.tooling.core.dom.w3c.impl.actions;

import org.mule.tooling.core.dom.w3c.impl.AbstractNodeWrapperW3C;
import org.mule.tooling.core.dom.w3c.impl.ElementWrapperW3C;

public interface IAddChildAction {

	boolean apply(ElementWrapperW3C parent);

	AbstractNodeWrapperW3C getChild();

}
