/*
 * Accepts only positions with no before entity; LocationFilterFactory uses it for the "last"
 * location.
 */
package org.mule.tooling.model.module.filter;

import org.mule.tooling.model.messageflow.IMessageFlowEntity;

public class LastLocationFilter implements ILocationFilter {

	@Override
	public boolean accepts(IMessageFlowEntity addBefore, IMessageFlowEntity addAfter) {
		if (addBefore == null) {
			return true;
		}
		return false;
	}

}
