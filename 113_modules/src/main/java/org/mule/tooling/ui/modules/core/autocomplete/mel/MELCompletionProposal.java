/*
 * Holds one contribution to the MEL completion extension point. It pairs a filter, which decides
 * which message-flow nodes the contribution applies to, with child method and field proposals. The
 * annotations link the fields to the extension's attribute and child element names, and the
 * setters fill them. getMethodProposalsMap and getFieldProposalsMap turn the children into maps
 * keyed by proposal id, ready to be merged with other definitions.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.FieldDefinition;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.FunctionDefinition;
import org.mule.tooling.utils.extensionpoint.ExtensionAttribute;
import org.mule.tooling.utils.extensionpoint.ExtensionChildElement;
import org.mule.tooling.utils.extensionpoint.ExtensionPoint;

@ExtensionPoint(extensionPointId = "org.mule.tooling.ui.modules.core.melcompletionproposal")
public class MELCompletionProposal {

	@ExtensionAttribute
	private MELCompletionFilter filterClass;

	@ExtensionChildElement(childElementsName="methodProposal", elementType = MELMethodProposal.class)
	private Collection<MELMethodProposal> methodProposals;

	@ExtensionChildElement(childElementsName="fieldProposal", elementType = MELFieldProposal.class)
	private Collection<MELFieldProposal> fieldProposals;

	/**
	 * The decision is left entirely to the filter, so filterClass must be set before this is
	 * called.
	 */
	public boolean accepts(IMessageFlowNode node) {
		return filterClass.accept(node);
	}

	public Collection<MELMethodProposal> getMethodProposals() {
		return this.methodProposals;
	}

	public Collection<MELFieldProposal> getFieldProposals() {
		return this.fieldProposals;
	}

	public MELCompletionFilter getFilterClass(){
	    return this.filterClass;
	}

	public void setFilterClass(MELCompletionFilter filterClass){
	    this.filterClass = filterClass;
	}

	public void setMethodProposals(Collection<MELMethodProposal> methodProposals){
	    this.methodProposals = methodProposals;
    }
    public void setFieldProposals(Collection<MELFieldProposal> fieldProposals){
        this.fieldProposals = fieldProposals;
    }


    public Map<String, FunctionDefinition> getMethodProposalsMap(){
        Map<String,FunctionDefinition> proposalsMap = new HashMap<String,FunctionDefinition>();
        // A new map is built on every call; when two proposals share an id, the later one in
        // iteration order replaces the earlier. methodProposals must be set before this is called.
        for(MELMethodProposal methodProposal : this.methodProposals){
            proposalsMap.put(methodProposal.getId(),methodProposal.getFunctionDefinition());
        }

        return proposalsMap;
    }

    public Map<String, FieldDefinition> getFieldProposalsMap(){
            Map<String,FieldDefinition> proposalsMap = new HashMap<String,FieldDefinition>();
            // Built the same way as the method map: fieldProposals must be set, and a duplicate id
            // keeps the last entry.
            for(MELFieldProposal fieldProposal : this.fieldProposals){
                proposalsMap.put(fieldProposal.getId(),fieldProposal.getFieldDefinition());
            }

            return proposalsMap;
        }


}
