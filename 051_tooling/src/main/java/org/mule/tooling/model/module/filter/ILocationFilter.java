/*
 * Judges an insertion position by the entities passed as before and after.
 */
package org.mule.tooling.model.module.filter;

import org.mule.tooling.model.messageflow.IMessageFlowEntity;

public interface ILocationFilter {
	boolean accepts(IMessageFlowEntity addBefore, IMessageFlowEntity addAfter);
}
