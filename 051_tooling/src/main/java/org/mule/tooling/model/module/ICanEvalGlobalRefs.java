/*
 * Declares lookups of global references as string maps and of flow references as string lists,
 * either per message flow node or overall.
 */
package org.mule.tooling.model.module;

import java.util.List;
import java.util.Map;

import org.mule.tooling.model.messageflow.IMessageFlowNode;

public interface ICanEvalGlobalRefs {
	Map<String,String> getGlobalRefsNames(IMessageFlowNode node);
	
	Map<String, String> evalGlobalRefs();
	
	List<String> getFlowRefsNames(IMessageFlowNode node);
	
	List<String> evalFlowRefs();
}
