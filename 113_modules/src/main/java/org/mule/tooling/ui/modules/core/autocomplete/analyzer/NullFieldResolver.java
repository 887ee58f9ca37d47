/*
 * Supplies a resolver that knows no members: it lists nothing and answers every lookup with
 * itself, so a chain through an unknown member ends with no proposals.
 */
package org.mule.tooling.ui.modules.core.autocomplete.analyzer;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.IRegion;
import org.mule.tooling.ui.modules.core.autocomplete.parser.MethodCallNode;
import org.mule.tooling.ui.modules.core.autocomplete.proposal.ComparableCompletionProposal;

public class NullFieldResolver implements FieldResolver {

  /**
   * Only instance, since the constructor is private.
   */
  public static NullFieldResolver INSTANCE = new NullFieldResolver();

  private NullFieldResolver() {

  }

  @Override
  public FieldResolver getFieldResolver(String fieldName) {
    // Returning this keeps each further step, such as b and c in a.b.c after an unknown a, on this
    // resolver.
    return this;
  }

  @Override
  public List<ComparableCompletionProposal> getFields(IRegion replacementRange, String lastWord) {
    return Collections.emptyList();
  }

  @Override
  public List<ComparableCompletionProposal> getMethods(IRegion replacementRange, String lastWord) {
    return Collections.emptyList();
  }

  @Override
  public FieldResolver getMethodResolver(String name, MethodCallNode methodCall) {
    return this;
  }
}
