/*
 * Accepts an insertion position only when every wrapped location filter accepts it, stopping at
 * the first refusal; with no filters given, every position is accepted.
 */
package org.mule.tooling.model.module.filter;

import java.util.Arrays;
import java.util.List;

import org.mule.tooling.model.messageflow.IMessageFlowEntity;

public class AndLocationFilter implements ILocationFilter {

	private List<ILocationFilter> filters;
	
	public AndLocationFilter(ILocationFilter...filters){
		this.filters = Arrays.asList(filters);
	}
	
	
	@Override
	public boolean accepts(IMessageFlowEntity addBefore, IMessageFlowEntity addAfter) {
		for (ILocationFilter filter : filters) {
			if(!filter.accepts(addBefore,addAfter))
				return false;
		}
		return true;
	}

}
