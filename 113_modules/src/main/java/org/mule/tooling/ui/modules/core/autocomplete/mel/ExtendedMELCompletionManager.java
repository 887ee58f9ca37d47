/*
 * Gathers method and field definitions from the MELCompletionProposal contributions that accept a
 * given flow node and merges their maps into one. Each call creates a new extension-point reader
 * and reads all contributions again, so no result is cached between calls.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel;

import java.util.HashMap;
import java.util.Map;

import org.mule.tooling.model.messageflow.IMessageFlowNode;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.FieldDefinition;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.FunctionDefinition;
import org.mule.tooling.utils.extensionpoint.IExtensionPointReader;

public class ExtendedMELCompletionManager {

	public static Map<String, FunctionDefinition> getMethodDefinitions(IMessageFlowNode node) {
		IExtensionPointReader<MELCompletionProposal> extensionPointReader = IExtensionPointReader.create(MELCompletionProposal.class);
		Map<String, FunctionDefinition> methods = new HashMap<String, FunctionDefinition>();
		for (MELCompletionProposal proposal : extensionPointReader.readAll()) {
			if (proposal.accepts(node)) {
				// putAll lets a later contribution, in readAll order, replace an earlier one's
				// entry for the same name.
				methods.putAll(proposal.getMethodProposalsMap());
			}
		}
		return methods;
	}
	
	/**
	 * Follows the same steps as getMethodDefinitions but merges field maps; a duplicate name again
	 * keeps the later contribution's definition.
	 */
	public static Map<String, FieldDefinition> getFieldDefinitions(IMessageFlowNode node) {
		IExtensionPointReader<MELCompletionProposal> extensionPointReader = IExtensionPointReader.create(MELCompletionProposal.class);
		Map<String, FieldDefinition> fields = new HashMap<String, FieldDefinition>();
		for (MELCompletionProposal proposal : extensionPointReader.readAll()) {
			if (proposal.accepts(node)) {
				fields.putAll(proposal.getFieldProposalsMap());
			}
		}
		return fields;
	}
	
}
