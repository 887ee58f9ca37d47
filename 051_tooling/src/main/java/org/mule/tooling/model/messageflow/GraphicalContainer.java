/*
 * Nested container kind that adds no behaviour; both constructors defer to the nested container,
 * and the short one passes a null element.
 */
package org.mule.tooling.model.messageflow;

import org.mule.tooling.core.dom.IElementWrapper;

public class GraphicalContainer extends NestedContainer {

	public GraphicalContainer(INodeNameProvider nameProvider) {
		this(nameProvider, null);
	}

	public GraphicalContainer(INodeNameProvider nameProvider, IElementWrapper element) {
		super(nameProvider, element);
	}

}
