/*
 * Resolves completion for the variables map. At construction it reads the variables' ObjectType
 * from MetadataResolver once, and each object field in that type stands for one variable.
 * getFields proposes variable names by prefix. getFieldResolver wraps a named variable's value
 * type in a MetadataModelFieldResolver. No methods are offered, and method lookup always yields
 * NullFieldResolver.INSTANCE.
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

public class VariablesFieldResolver implements FieldResolver {

  private ObjectType variables;
  private IObjectRef<EvaluatorExtensionConfiguration> configurationRef;

  public VariablesFieldResolver(IObjectRef<EvaluatorExtensionConfiguration> configurationRef) {
    this.configurationRef = configurationRef;

    // The variables are fetched once, and all later calls work on this snapshot.
    this.variables = new MetadataResolver(configurationRef).resolveVariables();
  }

  @Override
  public FieldResolver getFieldResolver(String fieldName) {
    // Lookup is by exact name; a name that is not a declared variable gives
    // NullFieldResolver.INSTANCE.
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
    // The loop variable shadows the field of the same name, which is why the right-hand side needs
    // this.variables.
    for (ObjectFieldType variables : this.variables.getFields()) {
      QName variableName = variables.getKey().getName();
      // Search in variable names
      if (variableName.getLocalPart().startsWith(lastWord)) {
        // Matching uses only the QName local part, while the proposal text is the full
        // QName.toString(). That string includes a {namespace} prefix when a namespace is set.
        fields.add(ProposalFactory.createMapKeyFieldProposal(variableName.toString(),variableName.toString(),variableName.toString(),replacementRange));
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
