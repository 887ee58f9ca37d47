/*
 * Defines one step of member-chain completion: a field or method lookup yields the next resolver,
 * and the last resolver lists proposals.
 */
package org.mule.tooling.ui.modules.core.autocomplete.analyzer;

import java.util.List;

import org.eclipse.jface.text.IRegion;
import org.mule.tooling.ui.modules.core.autocomplete.parser.MethodCallNode;
import org.mule.tooling.ui.modules.core.autocomplete.proposal.ComparableCompletionProposal;

/**
 * Resolves a field from a object
 *
 */
public interface FieldResolver {
  FieldResolver getFieldResolver(String fieldName);

  /**
   * Both listing methods take the range the chosen proposal replaces and the partly typed word.
   */
  List<ComparableCompletionProposal> getFields(IRegion replacementRange, String lastWord);

  List<ComparableCompletionProposal> getMethods(IRegion replacementRange, String lastWord);

  FieldResolver getMethodResolver(String name, MethodCallNode methodCall);
}
