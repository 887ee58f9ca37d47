/*
 * Accepts only positions with no after entity; LocationFilterFactory uses it for the "first"
 * location.
 */
package org.mule.tooling.model.module.filter;

import org.mule.tooling.model.messageflow.IMessageFlowEntity;

public class FirstLocationFilter implements ILocationFilter {

	@Override
	public boolean accepts(IMessageFlowEntity addBefore, IMessageFlowEntity addAfter) {
		if (addAfter == null) {
			return true;
		}
		return false;
	}

}
