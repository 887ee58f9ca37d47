/*
 * Base for completion resolvers whose members come from fixed tables. Subclasses supply
 * name-to-definition maps for fields and for methods. getFields and getMethods filter those maps
 * by prefix. getFieldResolver and getMethodResolver look up one exact name and hand its declared
 * type to a new ClassInstanceFieldResolver that shares this configuration reference. A subclass
 * may return null for either map; the matching listing is then empty, and the lookup falls back to
 * NullFieldResolver.INSTANCE.
 */
package org.mule.tooling.ui.modules.core.autocomplete.mel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.IRegion;
import org.mule.tooling.core.mel.partitioner.EvaluatorExtensionConfiguration;
import org.mule.tooling.core.utils.IObjectRef;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.ClassInstanceFieldResolver;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.FieldDefinition;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.FieldResolver;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.FunctionDefinition;
import org.mule.tooling.ui.modules.core.autocomplete.analyzer.NullFieldResolver;
import org.mule.tooling.ui.modules.core.autocomplete.parser.MethodCallNode;
import org.mule.tooling.ui.modules.core.autocomplete.proposal.ComparableCompletionProposal;
import org.mule.tooling.ui.modules.core.autocomplete.proposal.ProposalFactory;

public abstract class MuleExpressionFieldResolver implements FieldResolver {

  protected IObjectRef<EvaluatorExtensionConfiguration> configurationRef;

  public MuleExpressionFieldResolver(IObjectRef<EvaluatorExtensionConfiguration> configurationRef) {
    this.configurationRef = configurationRef;
  }

  @Override
  public FieldResolver getFieldResolver(String fieldName) {
    // The getter runs up to three times on a hit. The subclasses shown fill their map once and
    // then return that same instance each time. An unknown name, or a null map, yields
    // NullFieldResolver.INSTANCE.
    if (getFieldDefinitions() != null && getFieldDefinitions().containsKey(fieldName)) {
      String type = getFieldDefinitions().get(fieldName).getType();
      return new ClassInstanceFieldResolver(configurationRef, type);
    }
    return NullFieldResolver.INSTANCE;
  }

  @Override
  public List<ComparableCompletionProposal> getFields(IRegion replacementRange, String lastWord) {
    List<ComparableCompletionProposal> result = new ArrayList<>();
    if (getFieldDefinitions() != null) {
      Collection<FieldDefinition> values = getFieldDefinitions().values();
      for (FieldDefinition fieldDefinition : values) {
        // This is a case-sensitive prefix test, so an empty lastWord proposes every field, and a
        // null one throws NullPointerException from startsWith. For example, "corr" against the
        // message fields keeps the three correlation entries. Result order follows the map's
        // iteration order, not the order of insertion.
        if (fieldDefinition.getName().startsWith(lastWord)) {
          result.add(ProposalFactory.createFieldProposal(fieldDefinition, replacementRange));
        }
      }
      return result;
    }
    return result;
  }

  @Override
  public List<ComparableCompletionProposal> getMethods(IRegion replacementRange, String lastWord) {
    List<ComparableCompletionProposal> result = new ArrayList<>();
    if (getMethodDefinitions() != null) {
      Collection<FunctionDefinition> values = getMethodDefinitions().values();
      for (FunctionDefinition methodDefinition : values) {
        // Same prefix rule as for fields, applied to method names.
        if (methodDefinition.getName().startsWith(lastWord)) {
          result.add(ProposalFactory.createMethodProposal(methodDefinition, replacementRange));
        }
      }
      return result;
    }
    return result;
  }

  @Override
  public FieldResolver getMethodResolver(String name, MethodCallNode methodCall) {
    // A call is resolved by its name only. The arguments in methodCall are not consulted, and the
    // next resolver is built from the declared return type.
    if (getMethodDefinitions() != null && getMethodDefinitions().containsKey(name)) {
      return new ClassInstanceFieldResolver(configurationRef, getMethodDefinitions().get(name).getReturnType());
    }
    return NullFieldResolver.INSTANCE;
  }

  protected abstract Map<String, FunctionDefinition> getMethodDefinitions();

  protected abstract Map<String, FieldDefinition> getFieldDefinitions();

}
