/*
 * Gives completion for the fields of one object type, which MetadataResolver.resolveVariables
 * supplies when the resolver is constructed. getFields proposes each top-level field whose local
 * name starts with the typed prefix. getFieldResolver goes one level deeper by wrapping a named
 * field's type in a MetadataModelFieldResolver. This resolver offers no methods, and method calls
 * lead to NullFieldResolver, which ends the chain.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.xml.namespace.QName;

import org.eclipse.jface.text.IRegion;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.FieldResolver;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.NullFieldResolver;
import org.mule.tooling.ui.modules.core.autocomplete.parser.MethodCallNode;
import org.mule.tooling.ui.modules.core.autocomplete.proposal.ComparableCompletionProposal;
import org.mule.tooling.ui.modules.core.autocomplete.proposal.ProposalFactory;

public class AttributesFieldResolver implements FieldResolver {
	private ObjectType variables;
	private IObjectRef<EvaluatorExtensionConfiguration> configurationRef;

	public AttributesFieldResolver(IObjectRef<EvaluatorExtensionConfiguration> configurationRef) {
		super();
		this.configurationRef = configurationRef;
		// Resolved once here, so this instance keeps the field set from construction even though
		// configurationRef is kept for the nested resolvers.
		variables = new MetadataResolver(configurationRef).resolveVariables();
	}

	@Override
	public FieldResolver getFieldResolver(String fieldName) {
		// An unknown name yields NullFieldResolver rather than null, so a caller can keep chaining
		// lookups without null checks.
		Optional<ObjectFieldType> maybeField = variables.getFieldByName(fieldName);
		if (maybeField.isPresent()) {
			MetadataType metaDataModel = maybeField.get().getValue();
			return new MetadataModelFieldResolver(configurationRef, metaDataModel);
		}
		return NullFieldResolver.INSTANCE;
	}

	@Override
	public List<ComparableCompletionProposal> getFields(IRegion replacementRange, String lastWord) {
        List<ComparableCompletionProposal> fields = new ArrayList<>();
        for(ObjectFieldType variables : this.variables.getFields()) {
        	QName variableName = variables.getKey().getName();
            // Only the local part is matched against the prefix; an empty lastWord matches every
            // field. The proposal text uses QName.toString, which for a name with a namespace has
            // the form "{namespace}local".
            if (variableName.getLocalPart().startsWith(lastWord)) {
                fields.add(ProposalFactory.createMapKeyFieldProposal(variableName.toString(), variableName.toString(), variableName
                        .toString(), replacementRange));
            }
        }
		return fields;
	}

	@Override
	public List<ComparableCompletionProposal> getMethods(IRegion replacementRange, String lastWord) {
		return Collections.emptyList();
	}

	@Override
	public FieldResolver getMethodResolver(String name, MethodCallNode methodCall) {
		return NullFieldResolver.INSTANCE;
	}

}
