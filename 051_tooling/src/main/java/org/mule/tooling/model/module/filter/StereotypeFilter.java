/*
 * Accepts a definition whose stereotype, or any ancestor reached through getParent, is in the
 * allowed list. The host is ignored, so both accepts forms give the same answer.
 */
package org.mule.tooling.model.module.filter;

import java.util.List;

import org.mule.tooling.editor.model.element.Stereotype;
import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.model.module.NodeDefinition;

public class StereotypeFilter implements INodeDefinitionFilter {

	private List<Stereotype> allowedStereotypes;
	
	public StereotypeFilter(List<Stereotype> allowedStereotypes){
		this.allowedStereotypes = allowedStereotypes;
	}
	
	@Override
	public boolean accepts(NodeDefinition definition, INodeDefinitionResolver parentResolver) {
		return stereotypeMachesAllowed(definition);
	}

	@Override
	public boolean accepts(IMessageFlowNode host, NodeDefinition definition, INodeDefinitionResolver parentResolver) {
		return stereotypeMachesAllowed(definition);
	}
	
	private boolean stereotypeMachesAllowed(NodeDefinition definition) {
		
		Stereotype stereotype = definition.getStereotype();
		return isAnyParentAllowed(stereotype);
	}	
	
	/**
	 * Walks up the parent chain recursively, and a null stereotype, which includes the end of the
	 * chain, means no match. Example: for C with parent B and grandparent A, and only A allowed,
	 * the walk checks C, then B, then A, and returns true.
	 */
	private boolean isAnyParentAllowed(Stereotype stereotype){
		if(stereotype == null)
			return false;
		
		if(allowedStereotypes.contains(stereotype) || isAnyParentAllowed(stereotype.getParent()))
			return true;
		return false;
	}
}
